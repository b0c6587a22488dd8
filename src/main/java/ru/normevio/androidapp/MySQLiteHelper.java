/*
 * Defines and seeds the app's local SQLite database. On first open it creates six tables and fills
 * five of them with starter rows: two product types, three colours, four type–colour links, three
 * components and one sample order. On a version change it only adds order-table columns that are
 * missing. SQLiteOpenHelper chooses between onCreate and onUpgrade by comparing the stored version
 * with DATABASE_VERSION. The CREATE strings and the migration list must stay in step: a fresh
 * install gets its columns from the string, while an upgraded install gets them only from
 * onUpgrade.
 */
package ru.normevio.androidapp;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashSet;
import java.util.Set;

public class MySQLiteHelper extends SQLiteOpenHelper {

    /**
     * The table names are public, so queries elsewhere can use the same names as the CREATE
     * statements below.
     */
    public static final String TABLE_Zakaz = "zakaz";
    public static final String TABLE_mcolor = "mcolor";
    public static final String TABLE_faktura = "faktura";
    public static final String TABLE_faktwc = "faktwc";
    public static final String TABLE_components = "components";
    public static final String TABLE_params = "params";
    /**
     * Every table uses _id as its autoincrement key, which is the column name Android cursor
     * adapters expect.
     */
    public static final String COLUMN_ID = "_id";
    private static final String DATABASE_NAME = "nmrdata.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing install. A new
     * install goes straight to onCreate with the full schema.
     */
    private static final int DATABASE_VERSION = 13;

    // Database creation sql statement
    private static final String DATABASE_CREATE_mcolor = "create table "
            + TABLE_mcolor + "("
            + COLUMN_ID + " integer primary key autoincrement,"
            + "id_color integer,"
            + "namecolor text,"
            + "codcolor integer,"
            + "status integer"
            + ");";
    private static final String DATABASE_CREATE_faktura = "create table "
            + TABLE_faktura + "("
            + COLUMN_ID + " integer primary key autoincrement,"
            + "id_faktura integer,"
            + "name text,"
            + "kpr double,"
            + "sfakt double,"
            + "price double,"
            + "priced double,"
            + "status integer"
            + ");";
    /**
     * The order table's last six columns also appear in onUpgrade's list, so an older database
     * receives them through ALTER TABLE rather than through this string.
     */
    private static final String DATABASE_CREATE_Zakaz = "create table "
            + TABLE_Zakaz + "("
            + COLUMN_ID + " integer primary key autoincrement,"
            + "id_server integer, "
            + "numzak integer, "
            + "id_faktura integer, "
            + "id_garpun integer, "
            + "zakdate date, "
            + "id_color integer, "
            + "bform text, "
            + "steps integer, "
            + "status integer,"
            + "kusad double,"
            + "kusady double, "
            + "prim text, "

            + "dkoord text, "
            + "dvers text, "
            + "qang text,"
            + "nik text,"
            + "company text,"
            + "name text,"
            + "adress text,"
            + "email text,"
            + "tel text,"
            + "gorod text,"
            + "compdata text,"
            + "canupdate integer,"
            + "nsatzak integer,"
            + "client_uuid text,"
            + "total_price double,"
            + "public_token text,"
            + "synced_at text"
            + ");";
    private static final String DATABASE_CREATE_faktwc = "create table "
            + TABLE_faktwc + "("
            + COLUMN_ID + " integer primary key autoincrement,"
            + "id_server integer,"
            + "id_faktura integer,"
            + "id_color integer,"
            + "status integer"
            + ");";
    private static final String DATABASE_CREATE_components = "create table "
            + TABLE_components + "("
            + COLUMN_ID + " integer primary key autoincrement,"
            + "id_comp integer,"
            + "id_compname integer, "
            + "namecomp text,"
            + "numord text,"
            + "typecomp integer,"
            + "edizm text,"
            + "sprice double,"
            + "sprice1 double,"
            + "sprice2 double,"
            + "sprice3 double,"
            + "sprice4 double,"
            + "status integer,"
            + "Lall double"
            + ");";
    /**
     * Stores name/value pairs as text; onCreate inserts no rows into it.
     */
    private static final String DATABASE_CREATE_params = "create table "
            + TABLE_params + "("
            + COLUMN_ID + " integer primary key autoincrement,"
            + "nameparam text,"
            + "paramvalue text"
            + ");";

    /**
     * Passing null as the cursor factory uses the default cursor. The file is only opened when a
     * readable or writable database is first requested.
     */
    public MySQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // All tables are created before any insert. The seed rows point at each other by id:
        // faktwc pairs id_faktura with id_color, and the order uses product 1 and colour 1. No
        // foreign keys enforce this, so a change to one seed set must be matched in the others.
        database.execSQL(DATABASE_CREATE_Zakaz);
        database.execSQL(DATABASE_CREATE_faktura);
        database.execSQL(DATABASE_CREATE_mcolor);
        database.execSQL(DATABASE_CREATE_faktwc);
        database.execSQL(DATABASE_CREATE_components);
        database.execSQL(DATABASE_CREATE_params);
        // сначала таблица типов гарпуна (изделий)
        database.execSQL("insert into faktura(id_faktura,name,kpr,sfakt,price,priced,status) " +
                "values(1,'Матовый MSD 320',0.08,320,350,350,0);");
        database.execSQL("insert into faktura(id_faktura,name,kpr,sfakt,price,priced,status) " +
                "values(2,'Глянцевый MSD 320',0.08,320,420,420,0);");
        // Затем расцветки гарпуна
        database.execSQL("insert into mcolor(id_color,namecolor,codcolor,status) " +
                "values(1,'303 Белый',0,0);");
        database.execSQL("insert into mcolor(id_color,namecolor,codcolor,status) " +
                "values(2,'501 Чёрный',0,0);");
        database.execSQL("insert into mcolor(id_color,namecolor,codcolor,status) " +
                "values(3,'201 Бежевый',0,0);");
        //Теперь таблица допустимых цветов для каждого гарпуна
        database.execSQL("insert into faktwc(id_server,id_faktura,id_color,status) " +
                "values(1,1,1,0);");
        database.execSQL("insert into faktwc(id_server,id_faktura,id_color,status) " +
                "values(2,1,2,0);");
        database.execSQL("insert into faktwc(id_server,id_faktura,id_color,status) " +
                "values(3,1,3,0);");
        // Product 1 is linked to all three colours, while product 2 is linked only to colour 1.
        database.execSQL("insert into faktwc(id_server,id_faktura,id_color,status) " +
                "values(4,2,1,0);");
        // Теперь данные по комплектующим
        database.execSQL("insert into components(id_comp,namecomp,numord,typecomp,edizm,sprice,status) " +
                "values(1,'Дополнительные углы (свыше 4)','1',4,'шт.',100,0);");
        // These component inserts leave id_compname, sprice1 to sprice4 and Lall unset, so those
        // columns stay NULL.
        database.execSQL("insert into components(id_comp,namecomp,numord,typecomp,edizm,sprice,status) " +
                "values(2,'Криволинейный участок (дуга)','2',4,'м.п.',350,0);");
        database.execSQL("insert into components(id_comp,namecomp,numord,typecomp,edizm,sprice,status) " +
                "values(3,'Внутренний вырез','3',4,'м.п.',450,0);");
        // первый заказ
        database.execSQL("insert into zakaz(id_server,numzak,zakdate,id_faktura,id_color,id_garpun,nik,status,bform,steps,canupdate,client_uuid) " +
                "values(0,1,datetime('now'),1,1,1,'Замер #1',0," +
                "'Last=4;0_1=300;1_2=200;2_3=300;0_3=200;1_3=360.56;',63,1,'mob_default_1');");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // In-place schema migration: add any missing columns to the order table, never drop user data.
        Set<String> cols = new HashSet<>();
        Cursor cur = db.rawQuery("PRAGMA table_info(" + TABLE_Zakaz + ")", null);
        while (cur.moveToNext()) {
            int nameIdx = cur.getColumnIndex("name");
            // getColumnIndex returns -1 when the field is absent, so that row is ignored instead
            // of throwing.
            if (nameIdx >= 0) cols.add(cur.getString(nameIdx));
        }
        // The cursor is closed before any ALTER TABLE runs on the same connection.
        cur.close();

        String[] toAdd = new String[] {
                "canupdate integer",
                "nsatzak integer",
                "client_uuid text",
                "total_price double",
                "public_token text",
                "synced_at text"
        };
        for (String colDef : toAdd) {
            // The column name is the text before the first space; for example, "client_uuid text"
            // gives "client_uuid".
            String colName = colDef.split(" ")[0];
            if (!cols.contains(colName)) {
                // Existing rows get NULL in the new column. Repeating the upgrade adds nothing,
                // since present columns are skipped, and no other table is altered here.
                db.execSQL("ALTER TABLE " + TABLE_Zakaz + " ADD COLUMN " + colDef + ";");
            }
        }
    }
}
