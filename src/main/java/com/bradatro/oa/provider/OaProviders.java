/*
 * Serves an SQLite database through a ContentProvider whose tables come from the @Entity
 * annotations on the classes in ENTITIES. A static block turns each annotation into a UriMatcher
 * entry, an Entity lookup and a projection map, all keyed by uriIdentity, and every operation
 * resolves its table through these and rejects unmatched URIs. Each operation reads the current
 * user value from the "savepass" preferences, filters rows by userName and stamps it into inserted
 * or updated values. DatabaseHelper builds and upgrades the schema by running named ServiceSql
 * scripts.
 */
package com.bradatro.oa.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.bradatro.oa.im.imnotices.NoticeChat;
import com.bradatro.oa.im.imnotices.NoticeUser;
import com.bradatro.oa.im.improvider.ChatId;
import com.bradatro.oa.im.improvider.Entity;
import com.bradatro.oa.im.improvider.ImGroupMember;
import com.bradatro.oa.im.improvider.ImIcon;
import com.bradatro.oa.im.improvider.ImLocation;
import com.bradatro.oa.im.improvider.ImMessage;
import com.bradatro.oa.im.improvider.ImNewContact;
import com.bradatro.oa.im.improvider.ImNotification;
import com.bradatro.oa.im.improvider.ImPersonalContact;
import com.bradatro.oa.im.improvider.ImUnifyContact;
import com.bradatro.oa.im.improvider.MessageBlob;
import com.bradatro.oa.im.improvider.MyGroup;
import com.bradatro.oa.im.improvider.PendTransferFile;
import com.bradatro.oa.im.improvider.RecentChat;
import com.bradatro.oa.im.improvider.Sign;
import com.bradatro.oa.im.improvider.SignInOut;
import com.bradatro.oa.im.improvider.UserContactsRoot;
import com.bradatro.oa.im.imtask.TaskInfo;
import com.bradatro.oa.interfaces.IOaInterface;
import com.bradatro.platform.job.store.JobItem;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class OaProviders extends ContentProvider implements IOaInterface {
	public static final String AUTHORITY = "com.bradatro.oa.provider.OaProviders";
	public static final String DATABASE_NAME = "syrenia.db";

	public static final int BEFROE_PERSONAL_VERSION = 12;
	public static final int REMOVE_PERSONAL_CONTACT_VERSION = 11;
	
	public static final int UPDATE_FILE_STATUSE = 15;
	public static final int CUSTOMER_BASE_DATA = 16;
	/**
	 * Raising this runs one more script on existing installs through onUpgrade and adds one step
	 * to the chain run on fresh installs; for example, 19 would need a script named
	 * createsq18to19.
	 */
	public static final int DATABASE_VERSION = 18;
	// @formatter:off
	@SuppressWarnings("rawtypes")
	public static final Class[] ENTITIES = { Customer.class, Contact.class, ContactData.class, FollowUp.class,
			AreaCustomer.class, IndustryCustomer.class,FollowAddPhotoList.class,
			UsePremission.class,CustomerConfigurationMenu.class,CustomerConfigurationMenuShow.class,UserDefinedBaseData.class,CustomerSubrConfigurationMenuShow.class,
			ImMessage.class, RecentChat.class, 
			MyGroup.class, ChatId.class, UserContactsRoot.class,ImUnifyContact.class, LecterBaseType.class,
			LecterBaseSource.class, LecterBaseStatus.class, RosterIcon.class, ImLocation.class,MessageBlob.class,TaskInfo.class,
			PendTransferFile.class,NoticeChat.class,NoticeUser.class, JobItem.class, ImSign.class, ImIcon.class,
			ImNewContact.class, PersonalContact.class,ImGroupMember.class,ImPersonalContact.class,
			ImNotification.class,
			RecordTime.class,
			RecordTimeFile.class,
			PlanRemind.class,
			Sign.class,SignInOut.class,
			Employee.class, Department.class, Employee.EmployeeView.class
	};

	// @formatter:on
	//表和字段都是数据库里面的名字
	private static final Map<Integer, Entity> entityMap = new HashMap<Integer, Entity>();
	/**
	 * Both maps and the matcher are filled once by the static block below and only read
	 * afterwards. Every table lookup in this provider goes through uriIdentity.
	 */
	private static final Map<Integer, Map<String, String>> entityProjectMap = new HashMap<Integer, Map<String, String>>();
	private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		for (@SuppressWarnings("rawtypes") Class clz : ENTITIES) {
			// A class without @Entity is skipped silently, so its table gets no URI, and any call
			// for that table throws IllegalArgumentException.
			if (clz.isAnnotationPresent(Entity.class)) {
				Entity en = (Entity) clz.getAnnotation(Entity.class);
				sUriMatcher.addURI(AUTHORITY, en.table(), en.uriIdentity());
				entityMap.put(en.uriIdentity(), en);

				Map<String, String> projectionMap = new HashMap<String, String>();
				for (String f : en.fields()) {
					// Each field maps to itself, so query passes the declared columns through
					// unchanged, and SQLiteQueryBuilder rejects other names unless they are
					// written as an alias.
					projectionMap.put(f, f);
				}
				entityProjectMap.put(en.uriIdentity(), projectionMap);
			}
		}
	}

	/**
	 * Created in onCreate. The database file is opened only when an operation first asks for a
	 * readable or writable database.
	 */
	public DatabaseHelper mOpenHelper;

	@Override
	public boolean onCreate() {
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	/**
	 * 是否追加用户名条件，目前所有表都追加
	 * @param uriIdentity
	 * @return
	 */
	private boolean isAppendUsername(int uriIdentity){
		// Returns true for every identity, so query, insert, update and delete below are all
		// scoped to the current userName.
		return true;
	}

	/**
	 * 在参数数组末尾追加一个参数
	 */
	private static String[] appendSelectionArg(String[] args, String arg) {
		// Example: {"a"} with "u" gives {"a", "u"}, and null gives {"u"}. The user value must go
		// last because the userName placeholder is added at the end of the selection.
		if (args == null) {
			return new String[] { arg };
		}
		String[] result = Arrays.copyOf(args, args.length + 1);
		result[args.length] = arg;
		return result;
	}
	

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		// Read on every call, so a change to the stored uuid applies from the next call; when none
		// is stored, the fixed default is used as the user value.
		String wh = getContext().getSharedPreferences("savepass", Context.MODE_PRIVATE).getString("uuid", "unexsituserName");
		if(isAppendUsername(sUriMatcher.match(uri))){
			if (TextUtils.isEmpty(selection)) {
				selection = "userName = ?";
			} else {
				// The caller's selection is wrapped in parentheses, so a selection containing
				// OR stays wholly bound to the userName check.
				selection = "(" + selection + ") and userName = ?";
			}
			selectionArgs = appendSelectionArg(selectionArgs, wh);
		}
		String orderBy;
		// The selection is rewritten before the URI is checked, but an unmatched URI still ends in
		// IllegalArgumentException below.
		int uriIdentity = sUriMatcher.match(uri);
		Entity en = entityMap.get(uriIdentity);
		if (en == null) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		} else {
			if (projection == null) {
				projection = en.fields();
			}
		}
		qb.setTables(en.table());
		qb.setProjectionMap(entityProjectMap.get(en.uriIdentity()));
		// Without a sort order, rows come back ordered by _id.
		if (TextUtils.isEmpty(sortOrder)) {
			orderBy = "_id";
		} else {
			orderBy = sortOrder;
		}

		Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);
		// Registers the URI for change notifications. insert notifies a child URI with the row id
		// appended, and that still reaches this cursor because the cursor's observer also covers
		// descendant URIs.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	/**
	 * Returns null for every URI, so no MIME type is reported.
	 */
	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		String userName = getContext().getSharedPreferences("savepass", Context.MODE_PRIVATE).getString("uuid", "unexsituserName");
		ContentValues values;
		if (initialValues != null) {
			if(isAppendUsername(sUriMatcher.match(uri))){
				// Writes userName into the caller's own ContentValues before copying them, so the
				// caller sees the added key. With null input, no userName is stored.
				initialValues.put("userName", userName);
			}
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}

		SQLiteDatabase db = mOpenHelper.getWritableDatabase();

		int uriIdentity = sUriMatcher.match(uri);
		Entity en = entityMap.get(uriIdentity);
		if (en == null) {
			throw new IllegalArgumentException("Uri 无效" + uri.toString());
		}

		// db.insert returns -1 on failure; in that case null is returned and no change is
		// notified.
		long rowId = db.insert(en.table(), "", values);
		if (rowId > 0) {
			Uri uri1 = ContentUris.withAppendedId(Uri.parse("content://" + AUTHORITY + "/" + en.table()), rowId);
			getContext().getContentResolver().notifyChange(uri1, null);
			return uri1;
		}
		return null;
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		String wh = getContext().getSharedPreferences("savepass", Context.MODE_PRIVATE).getString("uuid", "unexsituserName");
		if(isAppendUsername(sUriMatcher.match(uri))){
			if (TextUtils.isEmpty(where)) {
				where = "userName = ?";
			} else {
				where = "(" + where + ") and userName = ?";
			}
			whereArgs = appendSelectionArg(whereArgs, wh);
		}
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int uriIdentity = sUriMatcher.match(uri);

		Entity en = entityMap.get(uriIdentity);
		if (en == null) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		int count = db.delete(en.table(), where, whereArgs);
		// Notifies even when no row was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		// Employee.EmployeeView has its own URI, so its observers are notified separately when
		// employee rows change. The check is exact Uri equality.
		if(uri.equals(Employee.CONTENT_URI)){
			getContext().getContentResolver().notifyChange(Employee.EmployeeView.CONTENT_URI, null);
		}

		return count;
	}

	@Override
	public int update(Uri uri, ContentValues contentValues, String where, String[] whereArgs) {
		String userName = getContext().getSharedPreferences("savepass", Context.MODE_PRIVATE).getString("uuid", "unexsituserName");
		ContentValues values;
		if (contentValues != null) {
			if(isAppendUsername(sUriMatcher.match(uri))){
				// userName is both written into the row and required by the where clause below, so
				// an update cannot move a row to another user.
				contentValues.put("userName", userName);
			}
			values = new ContentValues(contentValues);
		} else {
			values = new ContentValues();
		}
		if(isAppendUsername(sUriMatcher.match(uri))){
			if (TextUtils.isEmpty(where)) {
				where = "userName = ?";
			} else {
				where = "(" + where + ") and userName = ?";
			}
			whereArgs = appendSelectionArg(whereArgs, userName);
		}
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int uriIdentity = sUriMatcher.match(uri);

		Entity en = entityMap.get(uriIdentity);
		if (en == null) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		int count = db.update(en.table(), values, where, whereArgs);

		getContext().getContentResolver().notifyChange(uri, null);
		if(uri.equals(Employee.CONTENT_URI)){
			getContext().getContentResolver().notifyChange(Employee.EmployeeView.CONTENT_URI, null);
		}
		return count;
	}

	/**
	 * Set by DatabaseHelper's constructor and read by onUpgrade for Contact.clearContact.
	 */
	private static Context mContext; 
	static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			mContext = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.d("Feng", "@@@@@@@@onCreate(SQLiteDatabase db");
			// Runs the base script, then every step script; for version 18 that means createsq,
			// then createsq2to3 through createsq17to18. An exception from any script is caught
			// here, so the remaining scripts of that run are skipped.
			try {
				//数据库创建语句
				ServiceSql.newInstance().executeSql(db, "createsq");
				//当前文件中定义的存储版本之间的差
				updateDb(db,2,DATABASE_VERSION);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private void updateDb(SQLiteDatabase db,int oldVersion,int newVersion){
			// Runs one script per version step, named from that step's bounds: going from 15 to 18
			// runs createsq15to16, createsq16to17 and createsq17to18. No script runs when
			// newVersion is not greater than oldVersion.
			int change = newVersion-oldVersion;
			if(change>0){
				String name = "";
				for(int i=0;i<change;i++){
					 name = "createsq" +(oldVersion+i) +"to"+ (oldVersion+i+1);
					 ServiceSql.newInstance().executeSql(db, name);
				}

			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.d("Feng", "@@@@@@@@pdateDb(SQLiteDatabas");
			// The scripts run first, and an exception from one of them propagates out of
			// onUpgrade. Installs coming from version 11 or lower then also have their contacts
			// cleared.
			updateDb(db,oldVersion,newVersion);
			if(oldVersion <= REMOVE_PERSONAL_CONTACT_VERSION){
				Contact.clearContact(mContext);
			}
		}
	}
}
