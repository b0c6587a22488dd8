/*
 * Keeps the app's local SQLite data: measurement orders in the zakaz table, plus the texture,
 * colour, texture-colour link and component reference tables. Reference tables are refreshed in a
 * fixed order: prepareTexturesUpdate first sets status=1 on every row, then each insert* call
 * upserts one received row (update by key, insert when nothing matched) and writes that row's own
 * status back. Readers only show rows with status=0, or status not 1 for components. Order rows
 * carry sync state: canupdate=1 queues a row for getUpdateOrders, and markSyncedWithServer,
 * setDataOrdersServ and upsertServerOrder set it back to 0. Every query goes through getDb, and
 * each cursor mapper reads columns by fixed position, so a query and its mapper must list columns
 * in the same order.
 */
package ru.normevio.androidapp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

public class NMRDataSource {
	/**
	 * Shared cached handle. It is null until the first getDb or open call, and it can point to a
	 * closed database after close(), which getDb detects and reopens.
	 */
	private SQLiteDatabase database;
	private MySQLiteHelper dbHelper;
	private final Context appContext;
	
	  public NMRDataSource(Context context) {
		// Keeping the application context rather than the caller's context means the helper holds
		// no reference to a short-lived Activity.
		appContext = context.getApplicationContext();
		dbHelper = new MySQLiteHelper( appContext );
	  }
	  
	  /** Геттер базы данных с самовосстановлением:
	   *  заново открывает базу, если она ещё не открыта или уже закрыта. */
	  public SQLiteDatabase getDb() {
		// The isOpen test lets callers use this object again after close() without calling open()
		// first.
		if (database == null || !database.isOpen()) {
			database = dbHelper.getWritableDatabase();
		}
		return database;
	  }

	  /**
	   * Replaces the cached handle unconditionally; because getDb opens lazily, calling this is
	   * optional.
	   */
	  public void open() throws SQLException {
	    database = dbHelper.getWritableDatabase();
	  }

	  public void close() {
	    // Closing goes through the helper, so the field keeps a closed handle and the next getDb
	    // call reopens it.
	    dbHelper.close();
	  }
	  
	  public void InsertFakt(){
	  }
	  
	  /** УДАЛЕНИЕ ЗАПИСИ ИЗ ТАБЛИЦЫ */
	  public void deleteZakaz(long id) {
		// Deletes by local _id only; if no row matches, nothing happens and no error is raised.
		getDb().delete("zakaz", "_id = ?", new String[]{String.valueOf(id) });
	  }
	  
	  /** ЗАПИСЬ В ТАБЛИЦУ Faktwc */
	  public void insertfaktwc(Faktwc val) {
			SQLiteDatabase db = getDb();
			ContentValues cv = new ContentValues();
			// Integer.parseInt throws NumberFormatException for a null or non-numeric id_server or
			// status, so such a row is never written.
			cv.put("id_server",Integer.parseInt(val.getId_server()));
			cv.put("id_faktura", val.getidfaktura());
			cv.put("id_color", val.getidcolor());
			cv.put("status", Integer.parseInt(val.getStatus()));
			// Upsert keyed on id_server: the update rewrites the existing link, including the
			// status that prepareTexturesUpdate set to 1, and an insert happens only when zero
			// rows matched.
			int updCount = db.update("faktwc", cv, "id_server=?", new String[] {val.getId_server()});
			if(updCount==0)db.insert("faktwc", null, cv);
	  }

	  /** ЗАПИСЬ В ТАБЛИЦУ MColor */
	  public void insertMcolor(MColor val) {
			SQLiteDatabase db = getDb();
			ContentValues cv = new ContentValues();
			cv.put("id_color",val.getidcolor());
			cv.put("namecolor", val.getNameColor());
			cv.put("status", Integer.parseInt(val.getStatus()));
			// Same update-then-insert upsert, keyed on id_color.
			int updCount = db.update("mcolor", cv, "id_color=?", new String[] {String.valueOf(val.getidcolor())});
			if(updCount==0)db.insert("mcolor", null, cv);
	  }

	  /** ЗАПИСЬ В ТАБЛИЦУ Faktura - КУСАДКА */
	  public void insertFaktura(Faktura val) {
			SQLiteDatabase db = getDb();
			ContentValues cv = new ContentValues();
			cv.put("id_faktura",val.getidfaktura());
			cv.put("name", val.getName());
			// Empty or unparsable numbers fall back to fixed defaults: kpr 0.08, sfakt 320.0,
			// prices 0.0. For example, "0,07" is stored as 0.07.
			cv.put("kpr", parseSafeDouble(val.getKpr(), 0.08));
			cv.put("sfakt", parseSafeDouble(val.getSfakt(), 320.0));
			cv.put("price", parseSafeDouble(val.getPrice(), 0.0));
			cv.put("priced", parseSafeDouble(val.getPriced(), 0.0));
			cv.put("status", Integer.parseInt(val.getStatus()));
			// Upsert keyed on id_faktura, so a second call with the same id rewrites the existing
			// row instead of adding a duplicate.
			int updCount = db.update("faktura", cv, "id_faktura=?", new String[] {String.valueOf(val.getidfaktura())});
			if(updCount==0)db.insert("faktura", null, cv);
	  }
	  
	  /**  ЗАПИСЬ В ТАБЛИЦУ Components */
	  public void insertComponents(Components val) {
			SQLiteDatabase db = getDb();
			ContentValues cv = new ContentValues();
			cv.put("id_comp",val.getId_comp());
			cv.put("namecomp", val.getName());
			cv.put("edizm", val.getEdizmer());
			cv.put("sprice", parseSafeDouble(val.getPrice(), 0.0));
			cv.put("typecomp", val.getTypecomp());
			cv.put("status", Integer.parseInt(val.getStatus()));
			cv.put("numord", val.getNumord());
			// Upsert keyed on id_comp. The status written here decides whether getComponents shows
			// the row.
			int updCount = db.update("components", cv, "id_comp=?", new String[] {String.valueOf(val.getId_comp())});
			if(updCount==0)db.insert("components", null, cv);
	  }
	  
	  /** ВСТАВКА НОВОЙ ЗАПИСИ В ТАБЛИЦУ */
	  public long insertZakaz(String nik) {
		  SQLiteDatabase db = getDb();
		    // max(numzak+1) yields the next order number: for existing numbers 5 and 9 it returns
		    // 10. On an empty table max returns NULL, so maxId stays 1. A result of 0 or below
		    // also keeps 1.
		    Cursor cursor = db.rawQuery("select max(numzak+1) from zakaz;", null);
			int maxId=1;
			if ( ( cursor.moveToFirst() ) && !cursor.isNull(0) ){
				if(cursor.getInt(0)>0) maxId=cursor.getInt(0);
			}
			cursor.close();
			// Авто-генерация имени по номеру при пустом нике
			String resolvedNik;
			// A blank nik becomes a numbered name, for example "Замер #10" when maxId is 10; any
			// other nik is stored trimmed.
			if (nik == null || nik.trim().isEmpty()) {
				resolvedNik = "Замер #" + maxId;
			} else {
				resolvedNik = nik.trim();
			}
		    // id_server 0 marks the row as not yet known to the server; findLocalIdByServerOrUuid
		    // only searches id_server when it is above 0.
		    ContentValues cv = new ContentValues();
		    cv.put("status", 0);
		    cv.put("id_faktura", 1);
		    cv.put("id_color", 1);
		    cv.put("id_server", 0);
		    cv.put("numzak", maxId);
		    cv.put("nik", resolvedNik);
		    cv.put("id_garpun", 1);
		    // A fixed starting shape and steps 63. upsertServerOrder always writes the same 63,
		    // and onUpdateOrderById uses it as its fallback.
		    cv.put("bform", "Last=4;0_1=300;1_2=200;2_3=300;0_3=200;1_3=360.56;");
		    cv.put("steps", 63);
		    // canupdate=1 puts the new row into the next getUpdateOrders batch.
		    cv.put("canupdate", 1);
		    // Клиентский UUID для идемпотентности синка на сервер
		    cv.put("client_uuid", "mob_" + System.currentTimeMillis() + "_" + UUID.randomUUID().toString().substring(0, 6));
		    long rid = db.insert("zakaz", null, cv);
			// insert returns -1 on failure, so zakdate is set only for a real row. datetime('now')
			// is SQLite's UTC time.
			if (rid > 0) {
				// Момент создания замера — текущее время
				db.execSQL("UPDATE zakaz SET zakdate = datetime('now') WHERE _id = ?", new Object[]{rid});
			}
		    return rid;
	  }
	  
	   /** КОПИРУЕТ ЭТОТ ЖЕ РАСЧЕТ В НОВЫЙ ЗАКАЗ */   
	   public long copyZakaz(String nik, long lastId) {
		    // getOrderById returns a new Zakaz instead of null when no row matches, so the id is
		    // tested as well as null.
		    Zakaz dptk = getOrderById(lastId);
		    // Если исходный замер не найден (lastId=0 или удалён) — создаём новый обычным insertZakaz
		    if (dptk == null || dptk.getId() == 0) {
		        return insertZakaz(nik);
		    }
			SQLiteDatabase db = getDb();
		    // Same next-number rule as insertZakaz: max(numzak)+1, or 1 for an empty table.
		    Cursor cursor = db.rawQuery("select max(numzak+1) from zakaz;", null);
			int maxId=1;
			if ( ( cursor.moveToFirst() ) && !cursor.isNull(0) ){
				if(cursor.getInt(0)>0) maxId=cursor.getInt(0);
			}
			cursor.close();
		    ContentValues cv = new ContentValues();
		    // id_server 0 and a fresh client_uuid make the copy a separate local order. The nik
		    // argument is used only in the fallback above; the copy takes the source's nik.
		    cv.put("id_server", 0);
		    cv.put("nik", dptk.getNik());
		    cv.put("numzak", maxId);
		    cv.put("dvers", dptk.getDvers() );
		    cv.put("adress", dptk.getZakadres() );
		    cv.put("id_faktura", dptk.getId_faktura() );
		    cv.put("id_color", dptk.getId_color() );
		    cv.put("bform", dptk.getBform() );    
		    cv.put("id_garpun", dptk.getGarpun() );    
		    cv.put("prim", dptk.getPrim() );    
		    cv.put("dkoord", dptk.getDkoord() );    
		    cv.put("gorod", dptk.getGorod() );    
		    cv.put("tel", dptk.getTel() );    
		    // parseInt throws if the source's steps is not numeric, and in that case no copy is
		    // inserted.
		    cv.put("steps", Integer.parseInt( dptk.getSteps() ) );    
		    cv.put("compdata", dptk.getCompdata() );
		    // canupdate=1 queues the copy for upload, just like a new order.
		    cv.put("canupdate", 1);
		    // Клиентский UUID для идемпотентности синка, как в insertZakaz
		    cv.put("client_uuid", "mob_" + System.currentTimeMillis() + "_" + UUID.randomUUID().toString().substring(0, 6));
		    long newId = db.insert("zakaz", null, cv);
			if (newId > 0) {
				// Фактическое время создания нового замера
				db.execSQL("UPDATE zakaz SET zakdate = datetime('now') WHERE _id = ?", new Object[]{newId});
			}
		    return newId;
	  }
	   
	   /** Заменяет id в таблице клиента - на ID_Serv дефолтное*/
	   public void setDataOrdersServ(int id_zakaz, int id_server) {
			ContentValues cv = new ContentValues();
			// Storing the server id and clearing canupdate removes the row from getUpdateOrders
			// batches.
			cv.put("id_server", id_server);
			cv.put("canupdate", 0);
			getDb().update("zakaz", cv, "_id=?", new String[] { String.valueOf(id_zakaz) });
	   }
	   
	   /** ЗАМЕНЯЕТ канапдейт в заказе клиента на требуемый */
	   public void setCanupdateOrdersServ(int id_zakaz, int canupdate) {
			ContentValues cv = new ContentValues();
			// Sets canupdate to any given value; 1 re-queues the row for getUpdateOrders and 0
			// drops it.
			cv.put("canupdate", canupdate);
			getDb().update("zakaz", cv, "_id=?", new String[] { String.valueOf(id_zakaz) });
	   }

	   /** Отмечает локальную запись как синхронизированную с сервером. */
	   public void markSyncedWithServer(long localId, int serverOrderId, int numzak,
	                                    double totalPrice, String publicToken, String syncedAt) {
	       ContentValues cv = new ContentValues();
	       // A serverOrderId or numzak of 0 or below, and a null token or sync time, leave the
	       // stored values as they are. canupdate and total_price are always overwritten.
	       if (serverOrderId > 0) cv.put("id_server", serverOrderId);
	       if (numzak > 0) cv.put("numzak", numzak);
	       cv.put("canupdate", 0);
	       cv.put("total_price", totalPrice);
	       if (publicToken != null) cv.put("public_token", publicToken);
	       if (syncedAt != null) cv.put("synced_at", syncedAt);
	       getDb().update("zakaz", cv, "_id=?", new String[] { String.valueOf(localId) });
	   }

	   /** Возвращает client_uuid для локального замера; если пусто — генерит и сохраняет. */
	   public String ensureClientUuid(long localId) {
	       // Because getOrderById never returns null, a missing row falls through to generation.
	       // The update then changes zero rows, but the generated value is still returned.
	       Zakaz z = getOrderById(localId);
	       if (z != null && z.getClientUuid() != null && !z.getClientUuid().trim().isEmpty()) {
	           return z.getClientUuid();
	       }
	       // This format is "mob_", the milliseconds, "_", then the local id (for example, id 7
	       // ends in "_7"), unlike the UUID suffix used at creation.
	       String gen = "mob_" + System.currentTimeMillis() + "_" + localId;
	       ContentValues cv = new ContentValues();
	       cv.put("client_uuid", gen);
	       getDb().update("zakaz", cv, "_id=?", new String[] { String.valueOf(localId) });
	       return gen;
	   }

	   /** Возвращает локальный _id по client_uuid или id_server. -1 если не найден. */
	   public long findLocalIdByServerOrUuid(int serverId, String clientUuid) {
	       SQLiteDatabase db = getDb();
	       // client_uuid is tried first, so a row found by it wins even when another row holds
	       // serverId. LIMIT 1 returns a single row if several share the key.
	       if (clientUuid != null && !clientUuid.trim().isEmpty()) {
	           Cursor c = db.rawQuery(
	               "SELECT _id FROM zakaz WHERE client_uuid = ? LIMIT 1",
	               new String[]{ clientUuid.trim() });
	           // The cursor is closed before each early return, so no path leaves it open.
	           if (c.moveToFirst()) { long found = c.getLong(0); c.close(); return found; }
	           c.close();
	       }
	       if (serverId > 0) {
	           Cursor c = db.rawQuery(
	               "SELECT _id FROM zakaz WHERE id_server = ? LIMIT 1",
	               new String[]{ String.valueOf(serverId) });
	           if (c.moveToFirst()) { long found = c.getLong(0); c.close(); return found; }
	           c.close();
	       }
	       // Returns -1 when neither key is usable or neither matches; callers test for a value
	       // above 0.
	       return -1;
	   }

	   /**
	    * Idempotent upsert заказа с сервера.
	    *
	    * Локальная запись ищется сначала по client_uuid, затем по id_server.
	    * Если найденный локальный заказ имеет canupdate=1 и тот же serverId —
	    * bform/nik и прочие поля НЕ перезаписываются, обновляются только
	    * public_token и numzak. Иначе запись обновляется целиком,
	    * а если её нет — создаётся новая.
	    */
	   public long upsertServerOrder(int serverId, int numzak, String clientUuid,
	                            String nik, String tel, String adress, String prim,
	                            int idFaktura, int idColor, String bform, String dkoord,
	                            double totalPrice, String publicToken, String syncedAt) {
	       SQLiteDatabase db = getDb();
	       // The lookup decides the branch: merge or full overwrite for an existing row, insert
	       // otherwise.
	       long localId = findLocalIdByServerOrUuid(serverId, clientUuid);

	       ContentValues cv = new ContentValues();
	       // cv is used by the full-overwrite and create branches; the merge branch builds its own
	       // smaller set.
	       cv.put("id_server", serverId);
	       if (numzak > 0) cv.put("numzak", numzak);
	       // Null strings become "", so a server reply with null fields clears those columns on a
	       // full overwrite.
	       cv.put("nik",    nik    != null ? nik    : "");
	       cv.put("tel",    tel    != null ? tel    : "");
	       cv.put("adress", adress != null ? adress : "");
	       cv.put("prim",   prim   != null ? prim   : "");
	       // An id of 0 or below becomes 1, the same default that insertZakaz uses.
	       cv.put("id_faktura", idFaktura > 0 ? idFaktura : 1);
	       cv.put("id_color",   idColor   > 0 ? idColor   : 1);
	       // A blank bform is left out: an update keeps the local shape, and an insert leaves the
	       // column at its table default.
	       if (bform != null && !bform.trim().isEmpty()) cv.put("bform", bform);
	       if (dkoord != null) cv.put("dkoord", dkoord);
	       cv.put("total_price", totalPrice);
	       if (publicToken != null) cv.put("public_token", publicToken);
	       if (syncedAt != null)    cv.put("synced_at",    syncedAt);
	       cv.put("steps", 63);
	       cv.put("status", 0);

	       if (localId > 0) {
	           // === MERGE СЦЕНАРИЙ ===
	           // Локальная запись уже есть. Если она помечена canupdate=1 и
	           // совпадает по server_id — это pending изменения, не трогаем
	           // bform/nik. Только metadata.
	           Zakaz existing = getOrderById(localId);
	           // Example: the local row has canupdate=1 and id_server 42, and the server sends 42,
	           // so only the token and numzak change. If the local row matched by client_uuid
	           // still has id_server 0, the ids differ and the code falls through to a full
	           // overwrite.
	           if (existing != null && existing.getCanupdate() == 1
	                   && existing.getId_server() == serverId) {
	               ContentValues metaOnly = new ContentValues();
	               // An empty token is skipped here, while the full-overwrite path writes it as
	               // given.
	               if (publicToken != null && !publicToken.isEmpty())
	                   metaOnly.put("public_token", publicToken);
	               if (numzak > 0) metaOnly.put("numzak", numzak);
	               // canupdate НЕ трогаем — pending-изменения остаются.
	               db.update("zakaz", metaOnly, "_id=?", new String[] { String.valueOf(localId) });
	               return localId;
	           }
	           // Если canupdate=0 или server_id не совпадает — обновляем целиком.
	           if (clientUuid != null && !clientUuid.isEmpty()) {
	               cv.put("client_uuid", clientUuid);
	           }
	           // The server copy replaces the local one, so the row leaves the upload queue.
	           cv.put("canupdate", 0);
	           db.update("zakaz", cv, "_id=?", new String[] { String.valueOf(localId) });
	           return localId;
	       } else {
	           // === CREATE СЦЕНАРИЙ ===
	           cv.put("id_garpun", 1);
	           cv.put("canupdate", 0);
	           // Without a client_uuid the row gets "srv_" plus the server id (for example
	           // "srv_17"), so later client_uuid lookups still find it.
	           cv.put("client_uuid", (clientUuid != null && !clientUuid.isEmpty())
	               ? clientUuid : "srv_" + serverId);
	           long insId = db.insert("zakaz", null, cv);
	           if (insId > 0) {
	               // zakdate records local insert time in UTC, not the server's order date.
	               db.execSQL("UPDATE zakaz SET zakdate = datetime('now') WHERE _id = ?", new Object[]{insId});
	           }
	           return insId;
	       }
	   }

	   public List<Zakaz> getUpdateOrders() {
	    List<Zakaz> Orders = new ArrayList<Zakaz>();
		SQLiteDatabase db = getDb();
	    // The columns fill indexes 0 to 22 as cursorToZakaz reads them. Here index 4 holds epoch
	    // seconds rather than a dd.mm.yyyy date, and index 15 holds raw epoch seconds. LIMIT 50
	    // caps one upload batch.
	    Cursor cursor = db.rawQuery(
	    	      "select"+
	    	" _id,nik,numzak,dvers,strftime('%s',zakdate),adress,"+
	    	"id_faktura,id_color,bform,id_garpun,prim,dkoord,"+
	    	"gorod,tel,steps,strftime('%s',zakdate),compdata,id_server,canupdate,"+
	    	"client_uuid,total_price,public_token,synced_at"+
	    	" from zakaz where canupdate=1 LIMIT 50;"
	    	, null);
	    // On an empty cursor moveToFirst fails and isAfterLast is true, so the loop is skipped and
	    // an empty list is returned.
	    cursor.moveToFirst();
	    while (!cursor.isAfterLast()) {
	    	Orders.add(cursorToZakazF(cursor));
	      cursor.moveToNext();
	    }
	    cursor.close();
	    return Orders;
	  }   
	   
	/** ПОЛУЧАЕМ ВСЕ ЗАКАЗЫ */   
	  public List<Zakaz> getAllOrders() {
	    List<Zakaz> Orders = new ArrayList<Zakaz>();
		SQLiteDatabase db = getDb();
	    // Thirteen columns, matching the layout in the cursorToListZakaz comment; newest rows come
	    // first.
	    Cursor cursor = db.rawQuery(
	    	      "select"+
	    	" _id,nik,numzak,dvers,strftime('%d.%m.%Y',zakdate),adress,"+
	    	"id_faktura,id_color,canupdate,id_server,client_uuid,"+
	    	"total_price,public_token"+
	    	" from zakaz order by _id DESC;"
	    	, null);
	    cursor.moveToFirst();
	    while (!cursor.isAfterLast()) {
	    	Orders.add(cursorToListZakaz(cursor));
	      cursor.moveToNext();
	    }
	    cursor.close();
	    return Orders;
	  }
	  
	  /** ПОЛУЧАЕМ ФАКТУРУ ПО ЕЕ ИД - КУСАДОЧНАЯ */   
	 public Faktura getFaktKusad(int id_faktura) {
	    Faktura Fakt = null;
		SQLiteDatabase db = getDb();
	    // If several rows share the id, the loop keeps the last one. If none match, a default
	    // Faktura is returned instead of null.
	    Cursor cursor = db.rawQuery("select _id,name,kpr,sfakt,id_faktura,price from faktura where id_faktura=?", new String[]{String.valueOf(id_faktura)});
	    cursor.moveToFirst();
	    while (!cursor.isAfterLast()) {
	    	Fakt = cursorToFaktura(cursor);
	      cursor.moveToNext();
	    }
	    cursor.close();
	    if (Fakt==null) Fakt = new Faktura();
	    return Fakt;
	 }

	/** ПОЛУЧАЕМ ЦВЕТ ПО ЕГО ИД*/   
	 public MColor getColor(int id_color) {
	    MColor Col = null;
		SQLiteDatabase db = getDb();
	    // Like getFaktKusad, this keeps the last matching row and returns a default MColor when
	    // none match.
	    Cursor cursor = db.rawQuery("select _id,0 as id_faktura,id_color,mcolor.namecolor from mcolor where id_color=?", new String[]{String.valueOf(id_color)});
	    cursor.moveToFirst();
	    while (!cursor.isAfterLast()) {
	    	Col = cursorToColor(cursor);
	      cursor.moveToNext();
	    }
	    cursor.close();
	    if (Col==null) Col = new MColor();
	    return Col;
	 }

	/** Заглушка: всегда возвращает пустую строку. */
	 public String getDataOrders(String id_client)
	 {
		 return "";
	 }


/** ТАКОЙ ПРИКОЛЬНЫЙ АЛГОРИТМ ПЕРЕВОДА СТРОКИ В UTF16LE+HEX */   
public String ByteToHex(String data) {
	 // Each byte of the encoded string becomes two uppercase hex digits after "0x", so byte 0x41
	 // adds "41". Null or empty input returns the text "null", not "0x".
	 StringBuilder ret = new StringBuilder("0x");
		  if (data!=null && data.length()>0) {
		    byte[] code = null;
		    code=data.getBytes(Charset.forName("UTF-16LE")); // Unicode
		    for(byte b : code) {
		      ret.append(String.format("%02X", b));
		    }
		    return(ret.toString());
		  }
		  return("null");
	}

/** ФИЛЬТРОВАННЫЙ ПОИСК ЗАКАЗОВ ДЛЯ ПОИСКОВОЙ СТРОКИ HeaderActivity.
 *  Ищет по nik (LIKE), numzak (точно), adress (LIKE), tel (LIKE).
 *  Регистронезависимое — SQLite LIKE сам приводит к lower для ASCII.
 *
 *  При пустой строке возвращает getAllOrders() — единый режим. */
public List<Zakaz> getOrdersByFilter(String filter) {
    final List<Zakaz> Orders = new ArrayList<Zakaz>();
    // Null is treated as empty, so both null and whitespace-only input return the full list.
    if (filter == null) filter = "";
    filter = filter.trim();
    if (filter.isEmpty()) {
        return getAllOrders();
    }
    // The filter is wrapped in % for a substring match, so % or _ typed by the user also act as
    // wildcards. "12" matches numzak 12 exactly but not 112, while a nik containing "12" still
    // matches.
    String like = "%" + filter + "%";
    SQLiteDatabase db = getDb();
    // numzak — только точное совпадение
    Cursor cursor = db.rawQuery(
        "select"+
            " _id,nik,numzak,dvers,strftime('%d.%m.%Y',zakdate),adress,"+
            "id_faktura,id_color,canupdate,id_server,client_uuid,"+
            "total_price,public_token"+
            " from zakaz where (nik like ? or cast(numzak as text)=? or adress like ? or tel like ?)"+
            " order by _id DESC;"
        , new String[]{ like, filter, like, like });
    cursor.moveToFirst();
    while (!cursor.isAfterLast()) {
        Orders.add(cursorToListZakaz(cursor));
        cursor.moveToNext();
    }
    cursor.close();
    return Orders;
}

  public List<Components> getComponents() {
  List<Components> Comps = new ArrayList<Components>();
  SQLiteDatabase db = getDb();
  // not(status=1) also drops rows whose status is NULL, because the comparison yields NULL. Rows
  // left marked by prepareTexturesUpdate are hidden.
  Cursor cursor = db.rawQuery("select _id,namecomp,edizm,typecomp,sprice,id_comp,status,numord from components where not(status=1) order by typecomp DESC, namecomp ASC;", null);
  cursor.moveToFirst();
  while (!cursor.isAfterLast()) {
	  Comps.add(cursorToComponents(cursor));
	  cursor.moveToNext();
  }
  cursor.close();
  return Comps;
}

  public List<Faktura> getFakturas() {
  List<Faktura> Fakturas = new ArrayList<Faktura>();
  // Первый пункт списка — placeholder, чтобы Spinner не выбирал фактуру автоматически.
  Faktura placeholder = new Faktura();
  // Index 0 is always this placeholder, so list position 0 means no selection, and real textures
  // start at position 1.
  placeholder.setName("— Выберите фактуру —");
  Fakturas.add(placeholder);
  SQLiteDatabase db = getDb();
  // Only rows confirmed active by the last reference refresh (status=0) are listed, sorted by
  // name.
  Cursor cursor = db.rawQuery("select _id,name,kpr,sfakt,id_faktura,price from faktura where status=0 order by name;", null);
  cursor.moveToFirst();
  while (!cursor.isAfterLast()) {
    Fakturas.add(cursorToFaktura(cursor));
    cursor.moveToNext();
  }
  cursor.close();
  return Fakturas;
}
  
  
  
  public List<MColor> getColorsByidfakt(String id_fakt) {
	  List<MColor> Colors = new ArrayList<MColor>();
	  // placeholder "— Цвет —" для той же цели, что и у фактуры (см. выше).
	  MColor placeholder = new MColor();
	  placeholder.setNameColor("— Цвет —");
	  Colors.add(placeholder);
	  SQLiteDatabase db = getDb();
	  Cursor cursor = db.rawQuery("select "+
"faktwc._id,faktwc.id_faktura,faktwc.id_color,mcolor.namecolor "+
"from faktwc inner join mcolor on (mcolor.id_color=faktwc.id_color) "+
"where (faktwc.id_faktura=?)and(faktwc.status=0)and(mcolor.status=0) order by mcolor.namecolor;", new String[]{id_fakt!=null?id_fakt:"0"});
	  cursor.moveToFirst();
	  while (!cursor.isAfterLast()) {
		  Colors.add(cursorToColor(cursor));
		  cursor.moveToNext();
	  }
	  cursor.close();
	  // Если для фактуры не нашлось ни одного цвета — возвращаем список всех цветов
	  if (Colors.size()==1){
		  cursor = db.rawQuery("select _id,0 as id_faktura,id_color,namecolor from mcolor where status=0 order by namecolor;", null);
		  cursor.moveToFirst();
		  while (!cursor.isAfterLast()) {
			  Colors.add(cursorToColor(cursor));
			  cursor.moveToNext();
		  }
		  cursor.close();
	  }
	  return Colors;
	}
  
  public Zakaz getOrderById(long id) {
    // Явное перечисление полей zakaz.
    // ПОРЯДОК зафиксирован и должен ТОЧНО совпадать с cursorToZakaz().
    Cursor cursor = getDb().rawQuery(
      "select"
      + " _id"
      + ",nik"
      + ",numzak"
      + ",dvers"
      + ",strftime('%d.%m.%Y',zakdate)"
      + ",adress"
      + ",id_faktura"
      + ",id_color"
      + ",bform"
      + ",id_garpun"
      + ",prim"
      + ",dkoord"
      + ",gorod"
      + ",tel"
      + ",steps"
      + ",strftime('%s',zakdate)"
      + ",compdata"
      + ",id_server"
      + ",canupdate"
      + ",client_uuid"
      + ",total_price"
      + ",public_token"
      + ",synced_at"
      + " from zakaz where _id=?;"
      , new String[]{ String.valueOf(id) });
    // When no row matches, a new empty Zakaz is returned rather than null; copyZakaz and
    // ensureClientUuid rely on this. The order comes with its texture and colour.
    Zakaz Order = new Zakaz();
    if (cursor.moveToFirst()) {
      Order = cursorToZakazF(cursor);
    }
    cursor.close();
    return Order;
  }
  
  public void onUpdateOrderById(Zakaz dptk){
    ContentValues cv = new ContentValues();
    // Защита от NULL: вместо null пишем пустые строки или значения по умолчанию
    cv.put("nik",    (dptk.getNik()    != null && !dptk.getNik().isEmpty())    ? dptk.getNik()    : "");
    cv.put("adress", (dptk.getZakadres() != null) ? dptk.getZakadres() : "");
    // A numzak that cannot be parsed is simply not written, so the stored number stays.
    try { cv.put("numzak", Integer.parseInt(dptk.getNumzak()) ); } catch(Exception e){}
    cv.put("id_faktura", dptk.getId_faktura() );
    cv.put("id_color",   dptk.getId_color() );    
    cv.put("id_garpun",  dptk.getGarpun() );  
    cv.put("bform", (dptk.getBform() != null) ? dptk.getBform() : "Last=4;" );
    cv.put("prim",   (dptk.getPrim()   != null) ? dptk.getPrim()   : "" );
    cv.put("gorod",  (dptk.getGorod()  != null) ? dptk.getGorod()  : "" );
    cv.put("tel",    (dptk.getTel()    != null) ? dptk.getTel()    : "" );
    // Unparsable steps falls back to 63, the value used when an order is created.
    try { cv.put("steps", Integer.parseInt(dptk.getSteps()) ); } catch(Exception e){ cv.put("steps", 63); }
    cv.put("dkoord",   (dptk.getDkoord()   != null) ? dptk.getDkoord()   : "" );
    cv.put("compdata", (dptk.getCompdata() != null) ? dptk.getCompdata() : "" );
    cv.put("id_server",  dptk.getId_server() );
    // canupdate comes from the object, so whether the edit is queued for upload depends on what
    // the caller set.
    cv.put("canupdate",  dptk.getCanupdate());
    // client_uuid сохраняем только если задан — иначе оставляем прежний
    if (dptk.getClientUuid() != null && !dptk.getClientUuid().isEmpty()) {
        cv.put("client_uuid", dptk.getClientUuid());
    }
    cv.put("total_price", dptk.getTotalPrice());

    // Matches by local _id; if the id does not exist, nothing is written.
    getDb().update("zakaz",cv,"_id=?",new String[]{String.valueOf(dptk.getId())});
  }
  
  public void prepareTexturesUpdate(){ // тоесть, сетим статус всем текстурным таблицам для того, чтобы метод записи их сюда вернул правильный статус.
	  SQLiteDatabase db = getDb();
	  // Every reference row is marked 1 first; each row that is later re-sent through an insert*
	  // method gets its own status back. Rows the server does not re-send stay at 1 and disappear
	  // from getFakturas, getColorsByidfakt and getComponents.
	  db.execSQL("update mcolor set status=1;");
	  db.execSQL("update faktura set status=1;");
	  db.execSQL("update faktwc set status=1;");
	  db.execSQL("update components set status=1;");
  }

  /** Защищённый парсинг строк в double. При пустой строке или ошибке возвращает default. */
  private double parseSafeDouble(String val, double defaultVal) {
      // Examples: " 1,5 " gives 1.5, while "abc", "" and null give the default.
      if (val == null || val.trim().isEmpty()) return defaultVal;
      try {
          // Заменяем запятую на точку
          return Double.parseDouble(val.trim().replace(',', '.'));
      } catch (Exception e) {
          return defaultVal;
      }
  }

  private MColor cursorToColor(Cursor cursor) {
    // Колонки: 0:_id, 1:id_faktura, 2:id_color, 3:namecolor
    MColor Color = new MColor();
    Color.setId(cursor.getLong(0));
    // Optional columns are set only when not NULL, so otherwise the MColor keeps its own defaults.
    if (!cursor.isNull(3)) Color.setNameColor(cursor.getString(3));
    if (!cursor.isNull(1)) Color.setId_faktura(cursor.getInt(1));
    if (!cursor.isNull(2)) Color.setidcolor(cursor.getInt(2));
    return Color;
  }

  /**
   * Expects columns _id, name, kpr, sfakt, id_faktura, price at positions 0 to 5, as in the
   * getFaktKusad and getFakturas queries.
   */
  private Faktura cursorToFaktura(Cursor cursor) {
	  Faktura Fakt = new Faktura();
	  Fakt.setId(cursor.getLong(0));
	  if (!cursor.isNull(1)) Fakt.setName(cursor.getString(1)); // Если значение != NULL - ставим в запись
	  if (!cursor.isNull(2)) Fakt.setKpr(cursor.getDouble(2));
	  if (!cursor.isNull(3)) Fakt.setSfakt(cursor.getDouble(3));
	  if (!cursor.isNull(4)) Fakt.setidfaktura(cursor.getInt(4));
	  if (!cursor.isNull(5)) Fakt.setPrice(cursor.getDouble(5));
	  return Fakt;
  }

  /**
   * Column positions follow the getComponents query: 0 _id, 1 namecomp, 2 edizm, 3 typecomp, 4
   * sprice, 5 id_comp, 6 status, 7 numord.
   */
  private Components cursorToComponents(Cursor cursor) {
	  Components Comp = new Components();
	  Comp.setId(cursor.getLong(0));
	  if (!cursor.isNull(1)) Comp.setName(cursor.getString(1));
	  if (!cursor.isNull(2)) Comp.setEdizmer(cursor.getString(2));
	  if (!cursor.isNull(3)) Comp.setTypecomp(cursor.getInt(3));
	  if (!cursor.isNull(4)) Comp.setPrice(cursor.getDouble(4));
	  if (!cursor.isNull(5)) Comp.setId_comp(cursor.getInt(5));
	  // status (индекс 6) не берём
	  if (!cursor.isNull(7)) Comp.setNumord(cursor.getString(7));
	  return Comp;
  }
  
  /** Маппер для списка замеров. Cursor содержит:
   *   0:_id, 1:nik, 2:numzak, 3:dvers, 4:zakdate(formatted),
   *   5:adress, 6:id_faktura, 7:id_color, 8:canupdate, 9:id_server,
   *   10:client_uuid, 11:total_price, 12:public_token */
  private Zakaz cursorToListZakaz(Cursor cursor) {
	  Zakaz Order = new Zakaz();
	  Order.setId(cursor.getLong(0));
	  if (!cursor.isNull(1)) Order.setNik(cursor.getString(1));
	  if (!cursor.isNull(2)) Order.setNumzak(cursor.getInt(2));
	  if (!cursor.isNull(3)) Order.setDvers(cursor.getString(3));
	  if (!cursor.isNull(4)) Order.setZakdate(cursor.getString(4));
	  if (!cursor.isNull(5)) Order.setZakadres(cursor.getString(5));
	  // Фактура/Цвет — только идентификаторы, имена здесь не подгружаются
	  if (!cursor.isNull(6)) Order.setId_faktura(cursor.getInt(6));
	  if (!cursor.isNull(7)) Order.setId_color(cursor.getInt(7));
	  if (!cursor.isNull(8)) Order.setCanupdate(cursor.getInt(8));
	  // The column-count guards let a cursor with fewer columns still map, leaving the missing
	  // fields at their defaults.
	  if (cursor.getColumnCount() > 9 && !cursor.isNull(9)) Order.setId_server(cursor.getInt(9));
	  if (cursor.getColumnCount() > 10 && !cursor.isNull(10)) Order.setClientUuid(cursor.getString(10));
	  if (cursor.getColumnCount() > 11 && !cursor.isNull(11)) Order.setTotalPrice(cursor.getDouble(11));
	  if (cursor.getColumnCount() > 12 && !cursor.isNull(12)) Order.setPublicToken(cursor.getString(12));
	  return Order;
  }

  private Zakaz cursorToZakaz(Cursor cursor) {
    Zakaz Order = new Zakaz();
    // ПОРЯДОК соответствует строкам запроса "select _id,nik,numzak,dvers,zakdate..."
    Order.setId(cursor.getLong(0));
    if (!cursor.isNull(1)) Order.setNik(cursor.getString(1)); // Если значение != NULL - ставим в запись
    if (!cursor.isNull(2)) Order.setNumzak(cursor.getInt(2));
    if (!cursor.isNull(3)) Order.setDvers(cursor.getString(3));
    if (!cursor.isNull(4)) Order.setZakdate(cursor.getString(4));
    if (!cursor.isNull(5)) Order.setZakadres(cursor.getString(5));
    if (!cursor.isNull(6)) Order.setId_faktura(cursor.getInt(6));
    if (!cursor.isNull(7)) Order.setId_color(cursor.getInt(7));
    if (!cursor.isNull(8)) Order.setBform(cursor.getString(8));
    if (!cursor.isNull(9)) Order.setGarpun(cursor.getInt(9));
    if (!cursor.isNull(10)) Order.setPrim(cursor.getString(10));
    if (!cursor.isNull(11)) Order.setDkoord(cursor.getString(11));
    if (!cursor.isNull(12)) Order.setGorod(cursor.getString(12));
    if (!cursor.isNull(13)) Order.setTel(cursor.getString(13));
    if (!cursor.isNull(14)) Order.setSteps(cursor.getInt(14));
    // Секунды (с поправкой на часовой пояс) переводятся в дни со смещением 25569
    if (!cursor.isNull(15)) Order.setDate((cursor.getDouble(15)+TimeZone.getDefault().getRawOffset()/1000) / 86400 + 25569);
    if (!cursor.isNull(16)) Order.setCompdata(cursor.getString(16));
    if (!cursor.isNull(17)) Order.setId_server(cursor.getInt(17));
    if (!cursor.isNull(18)) Order.setCanupdate(cursor.getInt(18));
    // Новые поля. Защищаем индексом — на старой схеме их нет.
    if (cursor.getColumnCount() > 19 && !cursor.isNull(19)) Order.setClientUuid(cursor.getString(19));
    if (cursor.getColumnCount() > 20 && !cursor.isNull(20)) Order.setTotalPrice(cursor.getDouble(20));
    if (cursor.getColumnCount() > 21 && !cursor.isNull(21)) Order.setPublicToken(cursor.getString(21));
    if (cursor.getColumnCount() > 22 && !cursor.isNull(22)) Order.setSyncedAt(cursor.getString(22));
    return Order;
  }

  private Zakaz cursorToZakazF(Cursor cursor) {
    // Each order runs one extra texture query, plus a colour query when id_color is set. A missing
    // texture yields a default Faktura, whose values are copied as they are.
    Zakaz Order = cursorToZakaz(cursor);
    if (!cursor.isNull(6)) {
    	Faktura DopFakt = getFaktKusad(cursor.getInt(6));
        Order.setKusad( DopFakt.getKprVal() );
        Order.setFaktWidth( DopFakt.getSfaktVal() );  
        Order.setFaktprice( DopFakt.getvalPrice() );
        Order.setFakturaName(DopFakt.getName());
        if (!cursor.isNull(7)) {
        	MColor DopColor = getColor(cursor.getInt(7));
        	Order.setColorName(DopColor.getNameColor());
        }
    }
    return Order;
}

}
