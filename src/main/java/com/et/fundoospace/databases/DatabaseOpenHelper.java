/*
 * Defines and migrates the app's local SQLite schema through the Android SQLiteOpenHelper
 * lifecycle. On first open, onCreate builds every table at the current layout in one pass. When an
 * existing file has a lower stored version, onUpgrade enters the case for that version and falls
 * through each later step, dropping, recreating, altering or adding tables so the schema moves
 * toward the version 19 layout. deleteAllTablesData empties the same set of tables and leaves them
 * in place. The table and column names here are shared with the classes that read these tables,
 * such as _AddressDB for Address.
 */
package com.et.fundoospace.databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseOpenHelper extends SQLiteOpenHelper {
	/**
	 * The file lives in the app's private databases directory. Changing this name makes the helper
	 * open a new, empty file instead of migrating the old one.
	 */
	public static final String DATABASE_NAME = "fundoo_share.db";
	/**
	 * This number is kept in the file's user_version. On the next open, a file holding a lower
	 * number gets onUpgrade with that number as oldVersion, so raising it needs a new case at the
	 * end of the switch and the same change in onCreate. A stored number above this one makes the
	 * default onDowngrade throw.
	 */
	public static final int DATABASE_VERSION = 19;

	public DatabaseOpenHelper(Context context) {
		// The null factory gives default cursors. The file is not opened until getReadableDatabase
		// or getWritableDatabase is called.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

	}

	/**
	 * Runs once, when the file has no stored version, inside the helper's transaction. If any
	 * statement throws, every table made so far is rolled back and no version is recorded, so the
	 * next open tries again. The layout must stay equal to what onUpgrade produces, since the same
	 * queries run against files made by either path.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// The eight not null columns have no defaults, so an insert that omits any of them fails
		// on the constraint and stores no row.
		db.execSQL("create table Event (_id INTEGER primary key, "
				+ "event_name TEXT, " + "event_details TEXT, "
				+ "twitter_user_name TEXT, " + "mime_type INTEGER not null, "
				+ "type INTEGER not null, " + "status INTEGER not null, "
				+ "is_received INTEGER not null, "
				+ "is_chat_event INTEGER not null, "
				+ "is_attachment INTEGER not null, "
				+ "start_date INTEGER not null, " + "end_date INTEGER not null, "
				+ "parent_event_id INTEGER, "
				+ "event_from TEXT, "
				+ "recipient TEXT, "
				+ "chat_master_id INTEGER, "
				+ "sender_country_code TEXT, "
				+ "is_translate TEXT, "
				+ "sender_message_code TEXT, "
				+ "alternate_message TEXT, "
				+ "alternate_subject TEXT"
				+ ");");

		// _id is not a key here, so several rows can share one _id. Rows tie to Event only through
		// event_id, which must be given.
		db.execSQL("create table Attachments (_id INTEGER, "
				+ "event_id INTEGER not null, " + "name TEXT, "
				+ "mime_type INTEGER, " + "is_downloaded INTEGER, "
				+ "file_size INTEGER, " + "path TEXT" + ");");

		// An insert without _id gets the next rowid. created_by is declared NUMBER, which SQLite
		// gives numeric affinity.
		db.execSQL("create table IM_Master (" + "_id INTEGER primary key, "
				+ "core_id INTEGER, " + "created_date INTEGER, "
				+ "created_by NUMBER, " + "modified_date INTEGER, "
				+ "is_blocked INTEGER, " + "is_group INTEGER, "
				+ "group_name TEXT, " + "unread_chat INTEGER" + ");");

		// AUTOINCREMENT keeps ids from being reused after deletes, even after deleteAllTablesData
		// empties the table.
		db.execSQL("create table IM_Recipient ("
				+ "_id INTEGER primary key autoincrement, "
				+ "im_master_id INTEGER, " + "core_id TEXT, "
				+ "created_date INTEGER, " + "modified_date INTEGER" + ");");

		db.execSQL("create table IM_Text ("
				+ "_id INTEGER primary key autoincrement, "
				+ "im_master_id INTEGER, " + "im_detail_id INTEGER, "
				+ "display_name TEXT, " + "type INTEGER, " + "time INTEGER, "
				+ "number TEXT, " + "message TEXT, " + "created_date INTEGER, "
				+ "status INTEGER, " + "modified_date INTEGER" + ");");

		db.execSQL("create table IM_UnreadChats ("
				+ "_id INTEGER primary key autoincrement, "
				+ "unread_master_id INTEGER" + ");");

		// Dayparts is keyed by d_id rather than _id, and Adv_Schedules below points at it through
		// that column.
		db.execSQL("CREATE TABLE Dayparts (d_id INTEGER primary key autoincrement,"
				+ "start_time TEXT,"
				+ "end_time TEXT,"
				+ "name TEXT,"
				+ "is_prime_time INTEGER);");

		// The foreign key is checked only when enforcement is switched on for the connection, and
		// SQLite leaves it off by default.
		db.execSQL("CREATE TABLE Adv_Schedules (_id INTEGER primary key autoincrement,"
				+ "d_id INTEGER,"
				+ "date TEXT,"
				+ "month TEXT,"
				+ "year TEXT,"
				+ "adv TEXT, "
				+ "FOREIGN KEY (d_id) REFERENCES Dayparts (d_id));");

		// Advt already holds adv_type and product_type, which case 14 adds by ALTER only for files
		// from version 7 on.
		db.execSQL("create table Advt (_id INTEGER primary key, "
				+ "name TEXT, "
				+ "file_name TEXT, "
				+ "duration INTEGER, "
				+ "status INTEGER, "
				+ "start_date INTEGER, "
				+ "adv_type INTEGER, "
				+ "product_type INTEGER, "
				+ "end_date INTEGER, "
				+ "adertisement_item TEXT, "
				+ "advExpiryDate INTEGER, "
				+ "widget_item TEXT, "
				+ "schedule_id TEXT"
				+ ");");
		
		// Columns declared Text get the same affinity as TEXT, since SQLite type names ignore
		// case.
		db.execSQL("create table CreditDetails (_id INTEGER primary key, "
				+ "core_id INTEGER, "
				+ "points INTEGER, "
				+ "dest_user_id INTEGER, "
				+ "dest_user_name TEXT, "
				+ "phone_number Text, "
				+ "created_date Text, "
				+ "is_deleted INTEGER, "
				+ "user_id Text "
				+ " );");
		
		db.execSQL("create table CreditProvider (_id INTEGER primary key, "
				+ "first_name TEXT, "
				+ "last_name Text, "
				+ "address Text, "
				+ "mobile_number Text, "
				+ "email Text, "
				+ "org_name Text, "
				+ "org_address Text, "
				+ "org_url TEXT "
				+ " );");
		
		db.execSQL("create table Credits (_id INTEGER primary key, "
				+ "name TEXT, "
				+ "credit_points INTEGER, "
				+ "points INTEGER "
				+ " );");
		
		// Credit holds bare point values with no key column, so nothing limits it to one row.
		db.execSQL("create table Credit (point INTEGER );");
		
		// The reference to Channels is accepted though Channels is created further down, because
		// SQLite resolves a foreign key's parent only when rows are checked.
		db.execSQL("create table Promo (_id INTEGER primary key, "
				+ "c_id INTEGER, " 
				+ "name TEXT, " 
				+ "file_name TEXT, " 
				+ "duration INTEGER, "
				+ "status INTEGER, " 
				+ "visit_status TEXT, " 
				+ "paid INTEGER, " 
				+ "is_promo_for_city INTEGER, " 
				+ "is_promo INTEGER, " 
				+ "is_fav_marked INTEGER, " 
				+ "adv_type INTEGER, " 
				+ "product_type INTEGER, " 
				+ "start_date INTEGER, "
				+ "end_date INTEGER, " 
				+ "adertisement_item TEXT, " 
				+ "widget_item TEXT, "
				+ "like_count INTEGER, " 
				+ "view_count INTEGER, " 
				+ "schedule_id TEXT, "
				+ "FOREIGN KEY (c_id) REFERENCES Channels(c_id)"
                +");");

		db.execSQL(" create table Deals (_id INTEGER primary key, "
				+ "name TEXT, " 
				+ "fav_count INTEGER, " 
				+ "description TEXT, " 
				+ "sd_path TEXT, " 
				+ "is_global INTEGER, " 
				+ "created_date INTEGER, " 
				+ " is_fav_marked INTEGER, " 
				+ "expiry_date INTEGER, "
				+ "file_path TEXT, " 
				+ "url TEXT, "
				+ "discount INTEGER, "
				+ "is_recirect INTEGER "
				+ ");");
		
		// A table built here has no default on is_new or display_priority, while cases 13 and 15
		// give 0 and 1000, so rows that omit them read null on a fresh install but 0 and 1000 on
		// one upgraded from version 13 or later.
		db.execSQL(" create table Channels (c_id INTEGER primary key, " 
				+ "name TEXT, "
				+ "description TEXT, "
				+ "category_id INTEGER, "
				+ "is_subscribed INTEGER, " 
				+ "is_deleted INTEGER, "
				+ "is_compulsory INTEGER, " 
				+ "is_contract_accepted INTEGER, " 
				+ "contract_image_name TEXT, "
				+ "contract_image_path TEXT, " 
				+ "url TEXT, " 
				+ "contract_text TEXT, "
				+ "path TEXT, " 
				+ "mobile_number TEXT, " 
				+ "subscription_count INTEGER, "
				+ "subscription_date INTEGER, " 
				+ "friend_subscription_list TEXT, "
				+ "friend_subscription_count INTEGER, " 
				+ "is_paid INTEGER, " 
				+ "is_new INTEGER, "
				+ "is_fav_marked INTEGER, " 
				+ "fav_count INTEGER, " 
				+ "display_priority INTEGER " 
				+");");

		// Keyed by t_id, the column Tag_to_Channel_map uses to join categories to channels.
		db.execSQL(" create table Categories (t_id INTEGER primary key, "
				+ "name TEXT, "
				+ "description TEXT, "
				+ "channel_count INTEGER, " 
				+ "is_channel_available INTEGER "
				+ ");");

		// Each row links one category to one channel, and the same pair can be stored more than
		// once.
		db.execSQL(" create table Tag_to_Channel_map (_id INTEGER primary key autoincrement, "
				+ "t_id INTEGER, " 
				+ "c_id INTEGER, "
				+ "FOREIGN KEY (t_id) REFERENCES Categories (t_id), "
				+ "FOREIGN KEY (c_id) REFERENCES Channels (c_id));");
		
		// No onUpgrade step creates Usage_Stats, so after an upgrade it exists only if the older
		// schema already held it.
		db.execSQL(" create table Usage_Stats (_id INTEGER primary key autoincrement, "
				+ "type INTEGER, " 
				+ "usage_time INTEGER);");
		
		// The three Json tables have no primary key, so inserting an _id again adds a second row
		// instead of replacing the first.
		db.execSQL(" create table CategoryJson (_id INTEGER, "
				+ "category_name TEXT, " 
				+ "pin_url TEXT, " 
				+ "logo_url TEXT, " 
				+ "banner_url TEXT" 
				+ ");");

		db.execSQL(" create table SubCategoryJson (_id INTEGER, "
				+ "category_id INTEGER, "
				+ "sub_category_name TEXT, " 
				+ "logo_url TEXT, " 
				+ "is_level_3_Present INTEGER"
				+ ");");

		db.execSQL(" create table SubSubCategoryJson (_id INTEGER, "
				+ "category_id INTEGER, "
				+ "sub_category_id INTEGER, "
				+ "sub_category_name TEXT, " 
				+ "logo_url TEXT, "
				+ "channel_count INTEGER" 
				+ ");");

		db.execSQL(" create table LandingPageType (type INTEGER, " 
				+ "type_name TEXT"	+ ");");

		db.execSQL(" create table TypeJson (main_type INTEGER, "
				+ "type INTEGER, " 
				+ "id INTEGER, "
				+ "merchant_id INTEGER, "
				+ "name TEXT, " 
				+ "description TEXT, "
				+ "thumbnail_url TEXT, "
				+ "mobile_number TEXT"
				+ ");");

		// Holds the same columns as TypeJson without main_type, plus a timestamp. Having no key,
		// repeated entries for one id are stored as separate rows.
		db.execSQL(" create table RecentlyViewed (type INTEGER, " 
				+ "id INTEGER, "
				+ "merchant_id INTEGER, "
				+ "name TEXT, " 
				+ "description TEXT, "
				+ "thumbnail_url TEXT, "
				+ "mobile_number TEXT, "
				+ "timestamp INTEGER"
				+ ");");

		// Column names must match the constants in _AddressDB, which reads rows by name. This
		// statement, case 17 and _AddressDB.CREATE_TABLE are separate copies of the same text.
		db.execSQL(" create table Address (id INTEGER primary key autoincrement, " 
				+ "name TEXT, "
				+ "mobile TEXT, "
				+ "email_id TEXT, " 
				+ "address TEXT, "
				+ "landmark TEXT, "
				+ "city TEXT, "
				+ "state TEXT, "
				+ "pincode TEXT, "
				+ "is_selected INTEGER"
				+ ");");
	}

	/**
	 * Called inside the helper's transaction with the stored version and DATABASE_VERSION. If any
	 * statement throws, every step rolls back and oldVersion stays stored, so the chain reruns
	 * from the same case on the next open. An oldVersion below 3 matches no case: the schema is
	 * left as it is, but the new version is still recorded.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Cases fall through so every later upgrade step runs as well
		switch(oldVersion){
			case 3 : // Upgrading to version 4
			case 4 : // Upgrading to version 5
			case 5 : { // Upgrading to version 6
				// Versions 3 to 5 share one rebuild. These nine tables are dropped with their
				// rows, then recreated at the current layout.
				db.execSQL("DROP TABLE IF EXISTS Event");
				db.execSQL("DROP TABLE IF EXISTS IM_Text");
				db.execSQL("DROP TABLE IF EXISTS IM_Master");
				db.execSQL("DROP TABLE IF EXISTS IM_Recipient");
				db.execSQL("DROP TABLE IF EXISTS IM_UnreadChats");
				db.execSQL("DROP TABLE IF EXISTS Attachments");
				db.execSQL("DROP TABLE IF EXISTS Promo");
				db.execSQL("DROP TABLE IF EXISTS Credits");
				db.execSQL("DROP TABLE IF EXISTS Credit");
				
				db.execSQL("create table Event (_id INTEGER primary key, "
						+ "event_name TEXT, " + "event_details TEXT, "
						+ "twitter_user_name TEXT, " + "mime_type INTEGER not null, "
						+ "type INTEGER not null, " + "status INTEGER not null, "
						+ "is_received INTEGER not null, "
						+ "is_chat_event INTEGER not null, "
						+ "is_attachment INTEGER not null, "
						+ "start_date INTEGER not null, " + "end_date INTEGER not null, "
						+ "parent_event_id INTEGER, "
						+ "event_from TEXT, "
						+ "recipient TEXT, "
						+ "chat_master_id INTEGER, "
						+ "sender_country_code TEXT, "
						+ "is_translate TEXT, "
						+ "sender_message_code TEXT, "
						+ "alternate_message TEXT, "
						+ "alternate_subject TEXT"
						+ ");");

				db.execSQL("create table IM_Text ("
						+ "_id INTEGER primary key autoincrement, "
						+ "im_master_id INTEGER, " + "im_detail_id INTEGER, "
						+ "display_name TEXT, " + "type INTEGER, " + "time INTEGER, "
						+ "number TEXT, " + "message TEXT, " + "created_date INTEGER, "
						+ "status INTEGER, " + "modified_date INTEGER" + ");");
				
				db.execSQL("create table IM_Master (" + "_id INTEGER primary key, "
						+ "core_id INTEGER, " + "created_date INTEGER, "
						+ "created_by NUMBER, " + "modified_date INTEGER, "
						+ "is_blocked INTEGER, " + "is_group INTEGER, "
						+ "group_name TEXT, " + "unread_chat INTEGER" + ");");
				
				db.execSQL("create table IM_Recipient ("
						+ "_id INTEGER primary key autoincrement, "
						+ "im_master_id INTEGER, " + "core_id TEXT, "
						+ "created_date INTEGER, " + "modified_date INTEGER" + ");");
				
				db.execSQL("create table IM_UnreadChats ("
						+ "_id INTEGER primary key autoincrement, "
						+ "unread_master_id INTEGER" + ");");
				
				db.execSQL("create table Attachments (_id INTEGER, "
						+ "event_id INTEGER not null, " + "name TEXT, "
						+ "mime_type INTEGER, " + "is_downloaded INTEGER, "
						+ "file_size INTEGER, " + "path TEXT" + ");");
				
				db.execSQL("create table Promo (_id INTEGER primary key, "
						+ "c_id INTEGER, " 
						+ "name TEXT, " 
						+ "file_name TEXT, " 
						+ "duration INTEGER, "
						+ "status INTEGER, " 
						+ "visit_status TEXT, " 
						+ "paid INTEGER, " 
						+ "is_promo_for_city INTEGER, " 
						+ "is_promo INTEGER, " 
						+ "is_fav_marked INTEGER, " 
						+ "adv_type INTEGER, " 
						+ "product_type INTEGER, " 
						+ "start_date INTEGER, "
						+ "end_date INTEGER, " 
						+ "adertisement_item TEXT, " 
						+ "widget_item TEXT, "
						+ "like_count INTEGER, " 
						+ "view_count INTEGER, " 
						+ "schedule_id TEXT, "
						+ "FOREIGN KEY (c_id) REFERENCES Channels(c_id)"
			            +");");
				
				db.execSQL("create table Credits (_id INTEGER primary key, "
						+ "name TEXT, "
						+ "credit_points INTEGER, "
						+ "points INTEGER "
						+ " );");
				
				db.execSQL("create table Credit (point INTEGER );");
				
				// Deals and the tables after it are created with no DROP first, so this step
				// expects them to be absent. A plain create table throws if the table exists,
				// which rolls the whole upgrade back.
				db.execSQL(" create table Deals (_id INTEGER primary key, "
						+ "name TEXT, " 
						+ "fav_count INTEGER, " 
						+ "description TEXT, " 
						+ "sd_path TEXT, " 
						+ "is_global INTEGER, " 
						+ "created_date INTEGER, " 
						+ " is_fav_marked INTEGER, " 
						+ "expiry_date INTEGER, "
                        + "file_path TEXT, " 
						+ "url TEXT, "
						+ "discount INTEGER, "
						+ "is_recirect INTEGER "
						+ ");");
				
				db.execSQL(" create table Channels (c_id INTEGER primary key, " 
						+ "name TEXT, "
						+ "description TEXT, "
						+ "category_id INTEGER, "
						+ "is_subscribed INTEGER, " 
						+ "is_deleted INTEGER, "
						+ "is_compulsory INTEGER, " 
						+ "is_contract_accepted INTEGER, " 
						+ "contract_image_name TEXT, "
						+ "contract_image_path TEXT, " 
						+ "url TEXT, " 
						+ "contract_text TEXT, "
						+ "path TEXT, " 
						+ "mobile_number TEXT, " 
						+ "subscription_count INTEGER, "
						+ "subscription_date INTEGER, " 
						+ "friend_subscription_list TEXT, "
						+ "friend_subscription_count INTEGER, " 
						+ "is_paid INTEGER, " 
						+ "is_new INTEGER, " 
						+ "is_fav_marked INTEGER, " 
						+ "fav_count INTEGER, " 
						+ "display_priority INTEGER " 
						+");");
				
				// Tag_to_Channel_map is made before Categories. SQLite allows this because foreign
				// key parents are not checked at create time.
				db.execSQL(" create table Tag_to_Channel_map (_id INTEGER primary key autoincrement, "
						+ "t_id INTEGER, " 
						+ "c_id INTEGER, "
						+ "FOREIGN KEY (t_id) REFERENCES Categories (t_id), "
						+ "FOREIGN KEY (c_id) REFERENCES Channels (c_id));");
				
				db.execSQL(" create table Categories (t_id INTEGER primary key, "
						+ "name TEXT, "
						+ "description TEXT, "
						+ "channel_count INTEGER, " 
						+ "is_channel_available INTEGER "
						+ ");");
			    
				db.execSQL("create table CreditProvider (_id INTEGER primary key, "
						+ "first_name TEXT, "
						+ "last_name Text, "
						+ "address Text, "
						+ "mobile_number Text, "
						+ "email Text, "
						+ "org_name Text, "
						+ "org_address Text, "
						+ "org_url TEXT "
						+ " );");
				
				db.execSQL("create table CreditDetails (_id INTEGER primary key, "
						+ "core_id INTEGER, "
						+ "points INTEGER, "
						+ "dest_user_id INTEGER, "
						+ "dest_user_name TEXT, "
						+ "phone_number Text, "
						+ "created_date Text, "
						+ "is_deleted INTEGER, "
						+ "user_id Text "
						+ " );");
			    
			    db.execSQL("CREATE TABLE Dayparts (d_id INTEGER primary key autoincrement,"
						+ "start_time TEXT,"
						+ "end_time TEXT,"
						+ "name TEXT,"
						+ "is_prime_time INTEGER);");

			    db.execSQL("CREATE TABLE Adv_Schedules (_id INTEGER primary key autoincrement,"
						+ "d_id INTEGER,"
						+ "date TEXT,"
						+ "month TEXT,"
						+ "year TEXT,"
						+ "adv TEXT, "
						+ "FOREIGN KEY (d_id) REFERENCES Dayparts (d_id));");
			}
			
			case 6 : { //Upgrading to version 7
				// Replacing Advt discards its rows. The new table already has adv_type and
				// product_type, which is why case 14 adds them only when oldVersion is 7 or more.
				db.execSQL("DROP TABLE IF EXISTS Advt");
				db.execSQL("create table Advt (_id INTEGER primary key, "
						+ "name TEXT, "
						+ "file_name TEXT, "
						+ "duration INTEGER, "
						+ "status INTEGER, "
						+ "start_date INTEGER, "
						+ "adv_type INTEGER, "
						+ "product_type INTEGER, "
						+ "end_date INTEGER, "
						+ "adertisement_item TEXT, "
						+ "advExpiryDate INTEGER, "
						+ "widget_item TEXT, "
						+ "schedule_id TEXT"
						+ ");");
			}
			
			case 7 : { // Upgrading to version 8
				// Promo follows the same pattern: the rebuild includes adv_type and product_type,
				// so the Promo ALTERs in case 14 run only for oldVersion 8 and up.
				db.execSQL("DROP TABLE IF EXISTS Promo");
				db.execSQL("create table Promo (_id INTEGER primary key, "
						+ "c_id INTEGER, " 
						+ "name TEXT, " 
						+ "file_name TEXT, " 
						+ "duration INTEGER, "
						+ "status INTEGER, " 
						+ "visit_status TEXT, " 
						+ "paid INTEGER, " 
						+ "is_promo_for_city INTEGER, " 
						+ "is_promo INTEGER, " 
						+ "is_fav_marked INTEGER, " 
						+ "adv_type INTEGER, " 
						+ "product_type INTEGER, " 
						+ "start_date INTEGER, "
						+ "end_date INTEGER, " 
						+ "adertisement_item TEXT, " 
						+ "widget_item TEXT, "
						+ "like_count INTEGER, " 
						+ "view_count INTEGER, " 
						+ "schedule_id TEXT, "
						+ "FOREIGN KEY (c_id) REFERENCES Channels(c_id)"
			            +");");
			}
			
			case 8 : { // Upgrading to version 9
				// Upgrades from versions 3 to 5 build Event twice. From version 8, any existing
				// Event rows are discarded here.
				db.execSQL("DROP TABLE IF EXISTS Event");
				db.execSQL("create table Event (_id INTEGER primary key, "
						+ "event_name TEXT, " + "event_details TEXT, "
						+ "twitter_user_name TEXT, " + "mime_type INTEGER not null, "
						+ "type INTEGER not null, " + "status INTEGER not null, "
						+ "is_received INTEGER not null, "
						+ "is_chat_event INTEGER not null, "
						+ "is_attachment INTEGER not null, "
						+ "start_date INTEGER not null, " + "end_date INTEGER not null, "
						+ "parent_event_id INTEGER, "
						+ "event_from TEXT, "
						+ "recipient TEXT, "
						+ "chat_master_id INTEGER, "
						+ "sender_country_code TEXT, "
						+ "is_translate TEXT, "
						+ "sender_message_code TEXT, "
						+ "alternate_message TEXT, "
						+ "alternate_subject TEXT"
						+ ");");
			}

			case 9 :
			case 10 :
			case 11 :
			case 12 : { // Upgrading to version 13
				// Channels is rebuilt with is_new, is_fav_marked, fav_count and display_priority,
				// none with a default, and every existing channel row is lost.
				db.execSQL("DROP TABLE IF EXISTS Channels");
				db.execSQL(" create table Channels (c_id INTEGER primary key, " 
						+ "name TEXT, "
						+ "description TEXT, "
						+ "category_id INTEGER, "
						+ "is_subscribed INTEGER, " 
						+ "is_deleted INTEGER, "
						+ "is_compulsory INTEGER, " 
						+ "is_contract_accepted INTEGER, " 
						+ "contract_image_name TEXT, "
						+ "contract_image_path TEXT, " 
						+ "url TEXT, " 
						+ "contract_text TEXT, "
						+ "path TEXT, " 
						+ "mobile_number TEXT, " 
						+ "subscription_count INTEGER, "
						+ "subscription_date INTEGER, " 
						+ "friend_subscription_list TEXT, "
						+ "friend_subscription_count INTEGER, " 
						+ "is_paid INTEGER, " 
						+ "is_new INTEGER, "
						+ "is_fav_marked INTEGER, " 
						+ "fav_count INTEGER, " 
						+ "display_priority INTEGER " 
						+")"
						+";");
			}

			case 13 : { // Upgrading to version 14
				// When entered from an earlier case, oldVersion is below 13 and the rebuilt
				// Channels already has is_new, so the ADD COLUMN is skipped; running it would fail
				// on a duplicate column. When entered directly at 13, the column is added with
				// default 0.
				if (oldVersion >= 13) db.execSQL("ALTER TABLE Channels"
						+  " ADD COLUMN is_new INTEGER DEFAULT 0");
			}
			case 14 : { // Upgrading to version 15
				// Each ALTER runs only for versions whose rebuild lacked the column. Example:
				// oldVersion 10 skips the rebuilds in cases 6 and 7, so Advt (7 or more) and Promo
				// (8 or more) get both columns, while Channels, just rebuilt in case 9 to 12, is
				// left alone. From oldVersion 14, all six columns are added.
				if (oldVersion >= 7) db.execSQL("ALTER TABLE Advt"
						+  " ADD COLUMN adv_type INTEGER DEFAULT 0");
				if (oldVersion >= 7) db.execSQL("ALTER TABLE Advt"
						+  " ADD COLUMN product_type INTEGER DEFAULT 0");

				if (oldVersion >= 8) db.execSQL("ALTER TABLE Promo"
						+  " ADD COLUMN adv_type INTEGER DEFAULT 0");
				if (oldVersion >= 8) db.execSQL("ALTER TABLE Promo"
						+  " ADD COLUMN product_type INTEGER DEFAULT 0");

				if (oldVersion >= 13) db.execSQL("ALTER TABLE Channels"
						+  " ADD COLUMN is_fav_marked INTEGER DEFAULT 0");
				if (oldVersion >= 13) db.execSQL("ALTER TABLE Channels"
						+  " ADD COLUMN fav_count INTEGER DEFAULT 0");
			}
			// On an upgrade from version 13 or later, existing channels get display_priority 1000,
			// and so do later inserts that leave the column out.
			case 15 : { // Upgrading to version 16
				if (oldVersion >= 13) db.execSQL("ALTER TABLE Channels"
						+  " ADD COLUMN display_priority INTEGER DEFAULT 1000");
				
			}
			case 16 : { // Upgrading to version 17
				// These six tables are created with no DROP and no IF NOT EXISTS, so they must be
				// absent before version 17. Every oldVersion from 3 to 16 reaches this step
				// exactly once.
				db.execSQL(" create table CategoryJson (_id INTEGER, "
						+ "category_name TEXT, " 
						+ "pin_url TEXT, " 
						+ "logo_url TEXT, " 
						+ "banner_url TEXT" 
						+ ");");

				db.execSQL(" create table SubCategoryJson (_id INTEGER, "
						+ "category_id INTEGER, "
						+ "sub_category_name TEXT, " 
						+ "logo_url TEXT, " 
						+ "is_level_3_Present INTEGER"
						+ ");");

				db.execSQL(" create table SubSubCategoryJson (_id INTEGER, "
						+ "category_id INTEGER, "
						+ "sub_category_id INTEGER, "
						+ "sub_category_name TEXT, " 
						+ "logo_url TEXT, "
						+ "channel_count INTEGER" 
						+ ");");

				db.execSQL(" create table LandingPageType (type INTEGER, " 
						+ "type_name TEXT"	+ ");");

				db.execSQL(" create table TypeJson (main_type INTEGER, "
						+ "type INTEGER, " 
						+ "id INTEGER, "
						+ "merchant_id INTEGER, "
						+ "name TEXT, " 
						+ "description TEXT, "
						+ "thumbnail_url TEXT, "
						+ "mobile_number TEXT"
						+ ");");

				db.execSQL(" create table RecentlyViewed (type INTEGER, " 
						+ "id INTEGER, "
						+ "merchant_id INTEGER, "
						+ "name TEXT, " 
						+ "description TEXT, "
						+ "thumbnail_url TEXT, "
						+ "mobile_number TEXT, "
						+ "timestamp INTEGER"
						+ ");");
			}

			case 17 : { // Upgrading to version 18
				// Address is created only for files below version 18, and its layout must match
				// _AddressDB's column constants.
				db.execSQL(" create table Address (id INTEGER primary key autoincrement, " 
						+ "name TEXT, "
						+ "mobile TEXT, "
						+ "email_id TEXT, " 
						+ "address TEXT, "
						+ "landmark TEXT, "
						+ "city TEXT, "
						+ "state TEXT, "
						+ "pincode TEXT, "
						+ "is_selected INTEGER"
						+ ");");
			}

			case 18 : { // Upgrading to version 19
				// Empties Credits but keeps the table, since a null where clause makes delete
				// remove every row. An upgrade from 18 runs only this step.
				db.delete("Credits", null, null);
			}
		}

	}

	/**
	 * Clears the rows of all 26 tables that onCreate makes and keeps the schema and stored
	 * version. A table added to onCreate needs its own line here. Each delete is a separate
	 * statement with no transaction, so an exception partway leaves the earlier tables already
	 * empty.
	 */
	public void deleteAllTablesData(){
		// Opening for write can itself run onCreate or onUpgrade if the file is new or older.
		SQLiteDatabase db = getWritableDatabase();
		db.delete("Event", null, null);
		db.delete("Attachments", null, null);
		db.delete("IM_Master", null, null);
		db.delete("IM_Recipient", null, null);
		db.delete("IM_Text", null, null);
		db.delete("IM_UnreadChats", null, null);
		db.delete("Dayparts", null, null);
		db.delete("Adv_Schedules", null, null);
		db.delete("Advt", null, null);
		db.delete("CreditDetails", null, null);
		db.delete("CreditProvider", null, null);
		db.delete("Credits", null, null);
		db.delete("Credit", null, null);
		db.delete("Promo", null, null);
		db.delete("Deals", null, null);
		db.delete("Channels", null, null);
		db.delete("Categories", null, null);
		db.delete("Tag_to_Channel_map", null, null);
		db.delete("Usage_Stats", null, null);
		db.delete("CategoryJson", null, null);
		db.delete("SubCategoryJson", null, null);
		db.delete("SubSubCategoryJson", null, null);
		db.delete("LandingPageType", null, null);
		db.delete("TypeJson", null, null);
		db.delete("RecentlyViewed", null, null);
		// Address is named through _AddressDB.TABLE, so a rename there carries over here.
		db.delete(_AddressDB.TABLE, null, null);
	}

}
