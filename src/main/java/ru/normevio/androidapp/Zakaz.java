/*
 * Holds one order as a mutable in-memory record: database and server ids, client contact fields,
 * fabric and colour choice with width and price, dates, and sync data, most of them reached
 * through getter and setter pairs. Several integer fields also have getters that return them as
 * decimal strings for callers that need text. Some setters ignore null or replace it with an empty
 * string, so those fields read back non-null. getVerszak combines nik, numzak and dvers into a
 * display order number.
 */
package ru.normevio.androidapp;

public class Zakaz {
	//Заказ
	private long id = 0;  //код заказа внутри БД
	private int id_server=0;
	private int id_faktura=0;
	private int id_color=0;
	private String id_client="0";
	private int canupdate=0;

	private String adress=" ";
	private String nik=" ";
	private String tel=" ";

	/**
	 * Default width of 100; getFaktWidth also treats 0 as unset and falls back to this value.
	 */
	private double faktWidth=100;
	private double kusad = 0.00;

	private int numzak=0;

	private int id_garpun=0;
	private String bform = "Last=4;";
	private String zakdate = "";

	private double fulldate = 0;
	private int steps = 1;

	private double faktPrice = 100; // цена ткани
	private double kusady = 0.00;

	private String prim = "";
	private String dkoord = "";
	private String dvers = "";
	private String qang = "";

	private String company = "";
	private String name = "";
	private String gorod = "";
	private String email = "";
	private String namefaktura = "";
	private String namecolor = "";

	private String vnumberzak = "";
	private String compdata = "";
	private String clientUuid = "";
	private String publicToken = "";
	private double totalPrice = 0;
	private String syncedAt = "";

	/**
	 * Starts at 1 both here and in the constructor, so a new order always reads 1 until setNsatzak
	 * is called.
	 */
	private int nsatzak = 1;


	public Zakaz() {
		nsatzak = 1;
	}

	public double getKusad(){
		return kusad;
	}
	public void setFakturaName(String val){ namefaktura=val; }
	public void setColorName(String val){ namecolor=val; }
	public String getFakturaName(){ return namefaktura; }
	public String getColorName(){ return namecolor; }

	public void setKusad(double val){
		kusad=val;
	}

	// нулевая ширина заменяется значением по умолчанию
	public double getFaktWidth() { if (faktWidth==0) faktWidth=100; return faktWidth; }
	/**
	 * A width of 0 stored here is replaced with 100 and written back on the next getFaktWidth
	 * call, so later reads also return 100.
	 */
	public void setFaktWidth(double val) { faktWidth = val; }

	public double getFaktprice() {
		return faktPrice;
	}
	public void setFaktprice(double val) {
		faktPrice = val;
	}

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}

	public String getDkoord() {
		return dkoord;
	}
	public void setDkoord(String val) {
		dkoord = val;
	}

	public String getid_client() {
		return id_client;
	}
	public void setid_client(String val) {
		id_client = val;
	}


	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getGorod() {
		return gorod;
	}
	public void setGorod(String gorod) {
		this.gorod = gorod;
	}

	public String getNik() {
		return nik;
	}
	public void setNik(String nik) {
		this.nik = nik;
	}

	/**
	 * Formats with %d and no padding, so numzak 42 gives "42" and the default 0 gives "0".
	 */
	public String getNumzak() {
		return String.format("%d", numzak);
	}
	public void setNumzak(int num) {
		this.numzak=num;
	}

	public String getZakadres() {
		return adress;
	}
	public void setZakadres(String zakadres) {
		adress = zakadres;
	}

	/**
	 * A null argument leaves the previous value in place, so bform keeps "Last=4;" until a
	 * non-null string is set.
	 */
	public void setBform(String val) { if (val!=null) bform=val; }
	public String getBform() {
		return bform;
	}

	/**
	 * Same null rule as setBform: null keeps the previous value, starting from "".
	 */
	public void setCompdata(String val) { if (val!=null) compdata=val; }
	public String getCompdata() {
		return compdata;
	}

	/**
	 * No null guard here, unlike setBform, so prim can become null.
	 */
	public void setPrim(String val) { prim = val; }
	public String getPrim() {
		return prim;
	}

	public void setDvers(String value) {
		dvers = value;
	}
	public String getDvers() {
		return dvers;
	}

	public void setId_faktura(int id) { id_faktura = id; }
	public void setSteps(int val) { steps = val; }
	public String getSteps() { return String.format("%d", steps); }
	public void setId_color(int id) { id_color = id; }
	public int getId_faktura() {
		return  id_faktura;
	}
	public int getId_color() {
		return  id_color;
	}
	public String getStrId_faktura() {
		return  String.format("%d", id_faktura);
	}
	public String getStrId_color() {
		return  String.format("%d", id_color);
	}

	public String getZakdate() {
		return zakdate;
	}
	public void setZakdate(String zakdate) {
		this.zakdate = zakdate;
	}

	public void setDate(double date) { fulldate=date; }
	public double getDate() { return fulldate; }


	public String getStrGarpun() { return String.format( "%d", id_garpun); }
	public int getGarpun() { return  id_garpun; }
	public void setGarpun(int id) { this.id_garpun=id; }

	public int getCanupdate() { return  canupdate; }
	public void setCanupdate(int val) { canupdate=val; }

	public int getId_server() { return  id_server; }
	public void setId_server(int id) { id_server = id; }

	public int getNsatzak() {
		return this.nsatzak;
	}
	public void setNsatzak(int val){
		nsatzak = val;
	}

	// ник-номер, либо ник-номер-версия, если версия задана
	public String getVerszak(){
		// Two-part form, for example nik "ab" and numzak 5 give "ab-5".
		String verszak=nik + "-" + String.format("%d", numzak);

		// The three-part form replaces the two-part one only when a version is set. With dvers
		// "v2" the result is "ab-5-v2"; with the default "" or null it stays "ab-5".
		if (dvers!=null && dvers.length()>0)
			verszak = nik + "-" + Integer.toString(numzak) + "-" + dvers;

		return verszak;
	}

	public String getClientUuid() {
		// Both this getter and its setter map null to "", so callers always receive a string.
		return clientUuid != null ? clientUuid : "";
	}

	public void setClientUuid(String clientUuid) {
		this.clientUuid = clientUuid != null ? clientUuid : "";
	}

	public String getPublicToken() {
		return publicToken != null ? publicToken : "";
	}

	public void setPublicToken(String publicToken) {
		this.publicToken = publicToken != null ? publicToken : "";
	}

	public double getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(double totalPrice) {
		this.totalPrice = totalPrice;
	}

	public String getSyncedAt() {
		// Null maps to "" here and in setSyncedAt, matching clientUuid and publicToken.
		return syncedAt != null ? syncedAt : "";
	}

	public void setSyncedAt(String syncedAt) {
		this.syncedAt = syncedAt != null ? syncedAt : "";
	}
}
