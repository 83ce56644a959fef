/*
 * Maps annotated bean classes onto SQLite tables and runs insert, update, delete, lookup, query
 * and count for them. Every statement is limited to the current login site and, for user-aware
 * entities, also to the current user. The first time a class is used, getEntityProfile reflects
 * over its getters through discover and caches the table, column and id mapping. Each operation
 * then reads that profile to build ContentValues or a parameterized WHERE clause. Values go to
 * SQLite through setContentValue or value2Arg and come back through fieldValue, so the type
 * encodings in those three must stay in step. The gxui methods skip profiles and work on raw table
 * names.
 */
package com.eltetec.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.eltetec.db.annotations.Column;
import com.eltetec.db.annotations.CompositeId;
import com.eltetec.db.annotations.Entity;
import com.eltetec.db.annotations.Id;
import com.eltetec.db.annotations.UserAware;
import com.eltetec.db.profile.EntityProfile;
import com.eltetec.db.profile.IdProfile;
import com.eltetec.db.profile.PropertyMap;
import com.eltetec.functions.crm.basedata.CrmBaseDataSP;
import com.eltetec.services.connectservice.EltetecApplication;
import com.eltetec.utils.BeanUtils;
import com.eltetec.utils.Logger;
import com.eltetec.utils.PropertyDescriptor;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance can serve several threads. Only the profile cache is guarded here; statement
 * execution relies on the helper's own database handle.
 */
public class EntityManager {
    /**
     * Read lock for cache hits, write lock for discovering and inserting a new profile.
     */
    private ReentrantReadWriteLock lock;
    /**
     * Reflected mapping per entity class. Entries are added lazily and never removed, so discovery
     * runs at most once per class.
     */
    private Map<Class<?>, EntityProfile> profiles;

    public static final String DATABASE_NAME = "eltetec.db";
    /**
     * Each version step needs a matching row in InitSqls.INITIAL_SQLS, because onUpgrade indexes
     * that table by version; raising this without adding a row would index past its end.
     */
    private static final int DATABASE_VER = 7;

    private SQLiteOpenHelper db;
    private Context context;

    public EntityManager(Context context) {
        lock = new ReentrantReadWriteLock();
        profiles = new HashMap<Class<?>, EntityProfile>();
        // Every operation later casts this stored context to the application class to read the
        // user id and login site, so the application context must be of that class.
        this.context = context.getApplicationContext();

        db = new SQLiteOpenHelper(
                this.context, DATABASE_NAME, null,
                DATABASE_VER) {
                    @Override
                    public void onCreate(SQLiteDatabase db) {
                        // A fresh install replays every script from version 0, so creating and
                        // upgrading the schema share one path.
                        onUpgrade(db, 0, DATABASE_VER);
                    }

                    @Override
                    public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
                        // Row i holds the statements that move the schema from version i to i+1.
                        // For example, upgrading from 5 to 7 runs rows 5 and 6 in order.
                        for (int i = oldVer; i < newVer; i++) {
                            for (int j = 0; j < InitSqls.INITIAL_SQLS[i].length; j++) {
                                // A failing statement is logged and skipped, so the statements
                                // after it and the later versions still run and the version number
                                // is still raised.
                                try {
                                    db.execSQL(InitSqls.INITIAL_SQLS[i][j]);
                                } catch (Exception e) {
                                    Logger.e(e.getMessage(), e);
                                }
                            }
                        }

                        // force a user logout for the database version changes
                        // when the user is upgrading from version <= 4
                        if (oldVer <= 4) {
                            final SharedPreferences pref = context.getSharedPreferences("user_pref", Context.MODE_PRIVATE);
                            final String username = pref.getString("loginId", null);
                            // Acts only when a login id is stored. Preferences are cleared and the
                            // downloaded base data is reset before the process is killed, so the
                            // app restarts without a session. Nothing after killProcess runs in
                            // that case.
                            if (username != null) {
                                pref.edit().clear().commit();
                                new CrmBaseDataSP(context).unDownload();
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        }
                    	// Reached on every create or upgrade that did not end in the process kill
                    	// above.
                    	Logger.i("Database upgraded from " + oldVer + " to " + newVer);
                    }
                };

        // dummy action for creating database
        db.getReadableDatabase();
    }

    public SQLiteOpenHelper getDb() {
        return db;
    }

    private EntityProfile getEntityProfile(Class<?> clz) throws PersistException {
        lock.readLock().lock();  // detects the profile from cache
        EntityProfile profile = profiles.get(clz);
        lock.readLock().unlock();

        // Another thread may have cached the profile between releasing the read lock and taking
        // the write lock, so the map is checked again before discovering.
        if (profile == null) {   // no profile, go discover it
            lock.writeLock().lock();
            try {
                profile = profiles.get(clz);
                if (profile == null) {
                    profile = discover(clz);
                    if (profile == null) {
                        throw new PersistException("Unknown entity class <" + clz.getName() + ">");
                    }
                    profiles.put(clz, profile);
                }
            } finally {
                lock.writeLock().unlock();
            }
        }
        return profile;
    }

    private EntityProfile discover(Class<?> clz) throws PersistException {
        EntityProfile profile = null;
        if (clz.isAnnotationPresent(Entity.class)) {
            Entity en = clz.getAnnotation(Entity.class);
            profile = new EntityProfile();
            profile.setTableName(en.table());

            if (clz.isAnnotationPresent(UserAware.class)) {
                UserAware userAware = clz.getAnnotation(UserAware.class);
                profile.setUserAware(userAware.value());
            }

            PropertyDescriptor[] pds =
                    com.eltetec.utils.BeanUtils.discover(clz);
            List<PropertyMap> propertyMaps = new ArrayList<PropertyMap>();
            List<PropertyMap> idPropertyMaps = new ArrayList<PropertyMap>();
            boolean idFound = false;
            for (PropertyDescriptor pd : pds) {
                // Only getters carry the annotations, so a property with no read method cannot be
                // mapped.
                if (pd.getReadMethod() == null) {
                    continue;   // write-only properties are ignored
                }
                if (pd.getReadMethod().isAnnotationPresent(Column.class)) {    // normal column mapped
                    Column col = pd.getReadMethod().getAnnotation(Column.class);
                    PropertyMap propertyMap = new PropertyMap(col.value(), pd.getPropertyName(), pd.getPropertyType());
                    propertyMaps.add(propertyMap);
                } else if (pd.getReadMethod().isAnnotationPresent(Id.class)) {    // id column mapped
                    // A second @Id or @CompositeId getter throws, so an entity has at most one id
                    // property.
                    if (!idFound) {
                        Id id = pd.getReadMethod().getAnnotation(Id.class);

                        PropertyMap propertyMap = new PropertyMap(id.value(), pd.getPropertyName(), pd.getPropertyType());

                        idPropertyMaps.add(propertyMap);
                        // For a simple id the single PropertyMap takes its column name from @Id's
                        // value, and the id class is the property's own type.
                        IdProfile idProfile = new IdProfile(pd.getPropertyName(), false, pd.getPropertyType(), idPropertyMaps.toArray(new PropertyMap[idPropertyMaps.size()]));
                        profile.setIdProfile(idProfile);
                        idFound = true;
                    } else {
                        throw new PersistException("Duplicate Id property");
                    }
                } else if (pd.getReadMethod().isAnnotationPresent(CompositeId.class)) {   // composite id column mapped
                    if (!idFound) {
                        // A composite id maps the @Column getters of the id property's own type.
                        // Other properties of that type are ignored.
                        PropertyDescriptor[] idPds =
                                com.eltetec.utils.BeanUtils.discover(pd.getPropertyType());
                        for (PropertyDescriptor idPd : idPds) {
                            if (idPd.getReadMethod() == null) {
                                continue;
                            }
                            if (idPd.getReadMethod().isAnnotationPresent(Column.class)) {
                                Column c = idPd.getReadMethod().getAnnotation(Column.class);
                                PropertyMap propertyMap = new PropertyMap(c.value(), idPd.getPropertyName(), idPd.getPropertyType());
                                idPropertyMaps.add(propertyMap);
                            }
                        }

                        // A composite id type with no @Column getter is rejected, because lookups
                        // would otherwise have no id column to match on.
                        if (idPropertyMaps.size() == 0) {
                            throw new PersistException("No column mapped in composite id");
                        }
                        IdProfile idProfile = new IdProfile(pd.getPropertyName(), true, pd.getPropertyType(),
                                idPropertyMaps.toArray(new PropertyMap[idPropertyMaps.size()]));
                        profile.setIdProfile(idProfile);
                        idFound = true;
                    } else {
                        throw new PersistException("Duplicate Id property");
                    }
                }
            }

            // Id columns are kept in the IdProfile and not in this list, so the duplicate check
            // below compares regular columns only.
            profile.setPropertyMaps(propertyMaps.toArray(new PropertyMap[propertyMaps.size()]));
            // TreeSet sorts the names, so the stored columns array is alphabetical rather than in
            // getter order.
            Set<String> columns = new TreeSet<String>();
            for (PropertyMap map : propertyMaps) {
                if (columns.contains(map.getColumnName())) {
                    throw new PersistException("Duplicate column mapped");
                }
                columns.add(map.getColumnName());
            }
            profile.setColumns(columns.toArray(new String[columns.size()]));
        }
        return profile;
    }

    /**
     * Inserts one row and returns the SQLite row id. SID is always written, and UID only for
     * user-aware entities. Then come the id columns and every mapped column.
     */
    public long persist(Object entity) throws PersistException {
        if (entity == null) {
            throw new PersistException("Null entity");
        }

        Class<?> clz = entity.getClass();
        EntityProfile profile = getEntityProfile(clz);
        EltetecApplication app = (EltetecApplication) this.context;

        ContentValues values = new ContentValues();
        if (profile.isUserAware()) {
            values.put("UID", app.getUserPreference().getUserId());
        }
        values.put("SID", app.getUserPreference().getLoginSite());

        try {
            // For a composite id the id property holds an object, and each id column is read from
            // that object by property name. A simple id is written directly, and a null simple id
            // becomes SQL NULL.
            Object id = BeanUtils.getProperty(entity, profile.getIdProfile().getIdPropertyName());
            if (profile.getIdProfile().isComposite()) {
                if (id == null) {
                    throw new PersistException("Null id value");
                }
                for (PropertyMap map : profile.getIdProfile().getIdProperties()) {
                    Object v = BeanUtils.getProperty(id, map.getPropertyName());
                    setContentValue(values, map.getColumnName(), v);
                }
            } else {
                PropertyMap map = profile.getIdProfile().getIdProperties()[0];
                // setContentValue skips any column named _id in any letter case, so an id mapped
                // to _id is left for SQLite to assign and shows up only as the returned row id.
                setContentValue(values, map.getColumnName(), id);
            }

            for (PropertyMap map : profile.getPropertyMaps()) {
                Object v = BeanUtils.getProperty(entity, map.getPropertyName());
                setContentValue(values, map.getColumnName(), v);
            }
            long rowId = db.getWritableDatabase().insert(profile.getTableName(), "", values);
            // SQLiteDatabase.insert reports failure by returning -1 instead of throwing, so it is
            // turned into a PersistException here.
            if (rowId < 0) {
                throw new PersistException("Persist an entity with error");
            }
            return rowId;
        } catch (PersistException e) {
            // Rethrown unchanged so its message is not wrapped a second time; other exceptions are
            // wrapped with their cause kept.
            throw e;     // rethrow internal exception
        } catch (Exception e) {     // wrap reflection and database exception
            throw new PersistException(e.getMessage(), e);
        }
    }

    /**
     * Deletes by id within the current scope and returns the number of rows removed. For a
     * user-aware entity with composite id columns A and B, the clause becomes "UID = ? AND SID = ?
     * AND A = ?  AND B = ? " with arguments [uid, site, a, b].
     */
    public long delete(Class<?> clz, Object id) throws PersistException {
        long count;
        EltetecApplication eltetecApplication = (EltetecApplication) this.context;
        if (id == null) {
            throw new PersistException("no id value");
        }
        EntityProfile profile = getEntityProfile(clz);
        List<String> columns = new ArrayList<String>();
        List<PropertyMap> propertyMaps = new ArrayList<PropertyMap>();
        for (PropertyMap map : profile.getPropertyMaps()) {
            propertyMaps.add(map);
            columns.add(map.getColumnName());
        }
        StringBuilder whereClause = new StringBuilder();
        List<String> whereArgs = new ArrayList<String>();

        if (profile.isUserAware()) {
            whereClause.append("UID = ? AND SID = ?");
            whereArgs.add(eltetecApplication.getUserPreference().getUserId());
            whereArgs.add(eltetecApplication.getUserPreference().getLoginSite());
        } else {
            whereClause.append("SID = ?");
            whereArgs.add(eltetecApplication.getUserPreference().getLoginSite());
        }

        try {
            if (profile.getIdProfile().isComposite()) {
                for (PropertyMap map : profile.getIdProfile().getIdProperties()) {
                    whereClause.append(" AND ").append(map.getColumnName()).append(" = ? ");
                    // Here id must be an instance of the composite id type, because each column
                    // value is read from it by property name.
                    whereArgs.add(value2Arg(BeanUtils.getProperty(id, map.getPropertyName())));
                }
            } else {
                whereClause.append(" AND ").append(profile.getIdProfile().getIdProperties()[0].getColumnName()).append(" = ? ");
                whereArgs.add(value2Arg(id));
            }
            count = db.getWritableDatabase().delete(profile.getTableName(), whereClause.toString(),
                    whereArgs.toArray(new String[whereArgs.size()]));
        } catch (Exception e) {
            throw new PersistException(e.getMessage(), e);
        }
        return count;
    }

    /**
     * Reads the id property from the entity and delegates to delete(Class, Object). A null entity
     * returns 0 instead of throwing.
     */
    public long delete(Object object) throws PersistException {
        if (object == null) {
            return 0;
        }
        EntityProfile profile = getEntityProfile(object.getClass());
        long count;
        try {
            Object id = BeanUtils.getProperty(object, profile.getIdProfile().getIdPropertyName());
            count = delete(object.getClass(), id);
        } catch (Exception e) {
            throw new PersistException(e.getMessage(), e);
        }
        return count;
    }

    /**
     * Deletes the rows that match the caller's clause inside the current scope. The caller's
     * clause goes in parentheses after the scope condition, and its arguments follow the scope
     * arguments.
     */
    public long delete(Class<?> clz, String whereClause, Object[] whereArgs) throws PersistException {
        long result;

        EntityProfile profile = getEntityProfile(clz);
        if (profile == null) {
            throw new PersistException("<" + clz.getName() + "> not mapped an entity");
        }

        EltetecApplication application = (EltetecApplication) this.context;

        StringBuilder where = new StringBuilder();
        String[] args;
        if (whereArgs == null) {
            // The argument array has the scope slots first. For example, a user-aware entity with
            // three caller arguments gets length 5: [uid, site, a0, a1, a2].
            args = new String[profile.isUserAware() ? 2 : 1];
        } else {
            args = new String[whereArgs.length + (profile.isUserAware() ? 2 : 1)];
        }

        if (profile.isUserAware()) {
            appendUidAndSid(whereClause, whereArgs, application, where, args);
        } else {
            appendSid(whereClause, whereArgs, application, where, args);
        }

        try {
            result = db.getWritableDatabase().delete(profile.getTableName(),
                    where.toString(), args);
        } catch (Exception e) {
            throw new PersistException(e.getMessage(), e);
        }
        return result;
    }

    /**
     * Updates the row with the entity's id in the current scope and returns the number of affected
     * rows. The SET list carries the scope columns, every mapped column and the id columns except
     * _id. Zero means no row matched, and that case is not thrown.
     */
    public long update(Object entity) throws PersistException {
        if (entity == null) {
            throw new PersistException("Null entity");
        }

        Class<?> clz = entity.getClass();
        EntityProfile profile = getEntityProfile(clz);

        EltetecApplication eltetecApplication = (EltetecApplication) this.context;
        ContentValues values = new ContentValues();

        StringBuilder whereClause = new StringBuilder();
        List<String> whereArgs = new ArrayList<String>();

        // Scope values are written to the row and also used in the WHERE clause, so an update
        // never moves a row to another user or site.
        if (profile.isUserAware()) {
            values.put("UID", eltetecApplication.getUserPreference().getUserId());
            values.put("SID", eltetecApplication.getUserPreference().getLoginSite());

            whereClause.append("UID = ? AND SID = ?");
            whereArgs.add(eltetecApplication.getUserPreference().getUserId());
            whereArgs.add(eltetecApplication.getUserPreference().getLoginSite());
        } else {
            values.put("SID", eltetecApplication.getUserPreference().getLoginSite());

            whereClause.append("SID = ?");
            whereArgs.add(eltetecApplication.getUserPreference().getLoginSite());
        }

        try {
            List<String> columns = new ArrayList<String>();
            List<PropertyMap> propertyMaps = new ArrayList<PropertyMap>();

            for (PropertyMap map : profile.getPropertyMaps()) {
                Object v = BeanUtils.getProperty(entity, map.getPropertyName());
                setContentValue(values, map.getColumnName(), v);

                propertyMaps.add(map);
                columns.add(map.getColumnName());
            }

            Object id = BeanUtils.getProperty(entity, profile.getIdProfile().getIdPropertyName());

            if (profile.getIdProfile().isComposite()) {
                if (id == null) {
                    throw new PersistException("Null id value");
                }

                // Each composite id value is read twice: once as a SET value in its native type,
                // and once as a WHERE string through value2Arg.
                for (PropertyMap map : profile.getIdProfile().getIdProperties()) {
                    Object v = BeanUtils.getProperty(id, map.getPropertyName());
                    setContentValue(values, map.getColumnName(), v);

                    whereClause.append(" AND ").append(map.getColumnName()).append(" = ? ");
                    whereArgs.add(value2Arg(BeanUtils.getProperty(id, map.getPropertyName())));
                }
            } else {
                PropertyMap map = profile.getIdProfile().getIdProperties()[0];
                setContentValue(values, map.getColumnName(), id);

                whereClause.append(" AND ").append(profile.getIdProfile().getIdProperties()[0].getColumnName()).append(" = ? ");
                whereArgs.add(value2Arg(id));
            }

            long rowId = db.getWritableDatabase().update(profile.getTableName(),
                    values, whereClause.toString(), whereArgs.toArray(new String[whereArgs.size()]));
            if (rowId < 0) {
                throw new PersistException("update an entity with error");
            }
            return rowId;
        } catch (PersistException e) {
            throw e;     // rethrow internal exception
        } catch (Exception e) {     // wrap reflection and database exception
            throw new PersistException(e.getMessage(), e);
        }
    }

    /**
     * The caller's ContentValues are applied as given, with no UID or SID added. Scope is added
     * only to the WHERE clause, in the same way as the clause-based delete.
     */
    public long update(Class<?> clz, ContentValues contentValues, String whereClause, Object[] whereValues) throws PersistException {
        long result;

        EntityProfile profile = getEntityProfile(clz);
        if (profile == null) {
            throw new PersistException("<" + clz.getName() + "> not mapped an entity");
        }

        EltetecApplication application = (EltetecApplication) this.context;

        StringBuilder where = new StringBuilder();
        String[] args;
        if (whereValues == null) {
            args = new String[profile.isUserAware() ? 2 : 1];
        } else {
            args = new String[whereValues.length + (profile.isUserAware() ? 2 : 1)];
        }

        if (profile.isUserAware()) {
            appendUidAndSid(whereClause, whereValues, application, where, args);
        } else {
            appendSid(whereClause, whereValues, application, where, args);
        }

        try {
            result = db.getWritableDatabase().update(profile.getTableName(),
                    contentValues, where.toString(), args);
        } catch (Exception e) {
            throw new PersistException(e.getMessage(), e);
        }
        return result;
    }

    /**
     * Loads one entity by id within the current scope, or returns null when no row matches. Only
     * regular columns are selected, so cursor index i lines up with propertyMaps index i. The id
     * property is set from the id argument rather than read back from the row.
     */
    public <T> T get(Class<T> clz, Object id) throws PersistException {
        EltetecApplication application = (EltetecApplication) this.context;
        if (id == null) {
            throw new PersistException("Null id value");
        }

        EntityProfile profile = getEntityProfile(clz);
        List<String> columns = new ArrayList<String>();

        List<PropertyMap> propertyMaps = new ArrayList<PropertyMap>();
        for (PropertyMap map : profile.getPropertyMaps()) {
            propertyMaps.add(map);
            columns.add(map.getColumnName());
        }

        StringBuilder where = new StringBuilder();
        List<String> whereArgs = new ArrayList<String>();

        if (profile.isUserAware()) {
            where.append("UID = ? AND SID = ?");
            whereArgs.add(application.getUserPreference().getUserId());
            whereArgs.add(application.getUserPreference().getLoginSite());
        } else {
            where.append("SID = ?");
            whereArgs.add(application.getUserPreference().getLoginSite());
        }

        Cursor cursor = null;
        try {
            if (profile.getIdProfile().isComposite()) {
                for (PropertyMap map : profile.getIdProfile().getIdProperties()) {
                    where.append(" AND ").append(map.getColumnName()).append(" = ? ");
                    whereArgs.add(value2Arg(BeanUtils.getProperty(id, map.getPropertyName())));
                }
            } else {
                where.append(" AND ").append(profile.getIdProfile().getIdProperties()[0].getColumnName()).append(" = ? ");
                whereArgs.add(value2Arg(id));
            }

            cursor = db.getReadableDatabase().query(profile.getTableName(),
                    columns.toArray(new String[columns.size()]),
                    where.toString(), whereArgs.toArray(new String[whereArgs.size()]), null, null, null);
            if (cursor == null) {
                throw new PersistException("Query with error");
            }

            if (!cursor.moveToNext()) {
                // An empty result gives null; if several rows match, only the first is used.
                return null;
            }

            // newInstance needs an accessible no-argument constructor; without one the reflection
            // error is wrapped as a PersistException.
            T t = clz.newInstance();

            BeanUtils.setProperty(t, profile.getIdProfile().getIdPropertyName(), id);

            for (int i = 0; i < propertyMaps.size(); i++) {
                PropertyMap map = propertyMaps.get(i);
                // A NULL column leaves a primitive property at its constructor default, because
                // null cannot be assigned to a primitive.
                if (cursor.isNull(i)) {
                    if (map.getPropertyType().isPrimitive()) {

                    } else {
                        BeanUtils.setProperty(t, map.getPropertyName(), null);
                    }
                } else {
                    BeanUtils.setProperty(t, map.getPropertyName(), fieldValue(cursor, i, map));
                }
            }
            return t;
        } catch (PersistException e) {
            throw e; // rethrow internal exception
        } catch (Exception e) {// wrap reflection and database exception
            throw new PersistException(e.getMessage(), e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Runs the full query with no ordering and returns the first entity, or null when nothing
     * matches. Every matching row is still built into an entity first.
     */
    public <T> T get(Class<T> clz, String where,
            Object[] whereArgs) throws PersistException {
        List<T> l = query(clz, where, whereArgs, null);
        if (l != null && l.size() > 0) {
            return l.get(0);
        } else {
            return null;
        }
    }

    /**
     * Returns every entity that matches the caller's clause within the current scope. The number
     * of whereArgs must equal the number of placeholders in whereClause. An empty or null clause
     * selects the whole scope.
     */
    public <T> List<T> query(Class<T> clz, String whereClause, Object[] whereArgs,
            String orderBy) throws PersistException {
        EltetecApplication application = (EltetecApplication) this.context;
        EntityProfile profile = getEntityProfile(clz);
        if (profile == null) {
            throw new PersistException(" Null entity");
        }

        StringBuilder where = new StringBuilder();
        String[] args;
        if (whereArgs == null) {
            args = new String[profile.isUserAware() ? 2 : 1];
        } else {
            args = new String[whereArgs.length + (profile.isUserAware() ? 2 : 1)];
        }

        if (profile.isUserAware()) {
            appendUidAndSid(whereClause, whereArgs, application, where, args);
        } else {
            appendSid(whereClause, whereArgs, application, where, args);
        }

        List<String> columns = new ArrayList<String>();

        List<PropertyMap> propertyMaps = new ArrayList<PropertyMap>();

        Cursor cursor = null;
        try {
            // Id columns are selected before the regular columns. Order does not matter here,
            // because getEntityFromCursor finds each column by name.
            if (profile.getIdProfile().isComposite()) {
                for (PropertyMap map : profile.getIdProfile().getIdProperties()) {
                    columns.add(map.getColumnName());
                }
            } else {
                PropertyMap map = profile.getIdProfile().getIdProperties()[0];
                columns.add(map.getColumnName());
            }

            for (PropertyMap map : profile.getPropertyMaps()) {
                propertyMaps.add(map);
                columns.add(map.getColumnName());
            }

            cursor = db.getReadableDatabase().query(profile.getTableName(),
                    columns.toArray(new String[columns.size()])
                    , where.toString(), args, null, null, orderBy);
            if (cursor == null) {
                throw new PersistException("Query with error");
            }
            List<T> tList = new ArrayList<T>();
            while (cursor.moveToNext()) {
                T entity = clz.newInstance();
                getEntityFromCursor(profile, propertyMaps, cursor, entity);
                tList.add(entity);
            }
            return tList;
        } catch (PersistException e) {
            throw e; // rethrow internal exception
        } catch (Exception e) {// wrap reflection and database exception
            throw new PersistException(e.getMessage(), e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Pages through query results. start is a row offset, not a page number. The limit is appended
     * to orderBy because that string is placed after ORDER BY. For example, start 20 and pageSize
     * 10 with no order give "_ID  ASC limit 10 offset 20". The _ID default keeps pages stable
     * between calls, so the table needs an _ID column.
     */
    public <T> List<T> query(Class<T> clz, String where,
            Object[] whereArgs, String orderBy, int start, int pageSize) throws PersistException {
        if (orderBy == null || orderBy.trim().length() == 0) {
            orderBy = "_ID  ASC";
        }
        orderBy += " limit " + pageSize + " offset " + start;
        return query(clz, where, whereArgs, orderBy);
    }

    /**
     * Counts the rows that match the caller's clause within the current scope by selecting their
     * _ID values and taking the cursor's row count. The database file is opened by name through
     * the application context rather than through the helper.
     */
    public int count(Class<?> clz, String whereClause, Object[] whereValues) throws PersistException {
        int result;

        EntityProfile profile = getEntityProfile(clz);
        if (profile == null) {
            throw new PersistException("<" + clz.getName() + "> not mapped an entity");
        }

        EltetecApplication application = (EltetecApplication) this.context;

        StringBuilder where = new StringBuilder();
        String[] args;
        if (whereValues == null) {
            args = new String[profile.isUserAware() ? 2 : 1];
        } else {
            args = new String[whereValues.length + (profile.isUserAware() ? 2 : 1)];
        }

        if (profile.isUserAware()) {
            appendUidAndSid(whereClause, whereValues, application, where, args);
        } else {
            appendSid(whereClause, whereValues, application, where, args);
        }

        // Starting at -1 means a null cursor ends in a "select count fail" exception instead of
        // returning a false count of zero.
        result = -1;

        Cursor cursor = null;
        try {
            cursor = application.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null).rawQuery("SELECT _ID FROM " + profile.getTableName() + " WHERE " + where.toString(), args);
            if (cursor!= null) {
                result = cursor.getCount();
            }
        } catch (Exception e) {
            throw new PersistException(e.getMessage(), e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        if (result < 0) {
            throw new PersistException("select count fail");
        }
        return result;
    }

    /**
     * Runs the statement as given, with no UID or SID scope added.
     */
    public void execSQL(String sql) throws Exception {
        db.getWritableDatabase().execSQL(sql);
    }

    /**
     * Builds a fragment such as " AND UID = 'u1' AND SID = 's1' " with the values quoted inline.
     * It starts with AND, so it must follow an existing condition.
     */
    public String getUidAndSidCondition() {
        StringBuilder builder = new StringBuilder();
        EltetecApplication application = (EltetecApplication) this.context;
        builder.append(" AND UID = '")
                .append(application.getUserPreference().getUserId()).append("' AND SID = '")
                .append(application.getUserPreference().getLoginSite())
                .append("' ");
        return builder.toString();
    }

    /**
     * Fills an entity from the current cursor row, finding each column by name so the cursor's
     * column order does not matter. For a composite id, a new instance of the id type is filled
     * and then set as the entity's id property. A NULL in a primitive property is skipped and
     * leaves the default value.
     */
    private <T> void getEntityFromCursor(EntityProfile profile, List<PropertyMap> propertyMaps, Cursor cursor, T entity) throws InstantiationException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        IdProfile idProfile = profile.getIdProfile();
        if (idProfile.isComposite()) {
            Object id = idProfile.getIdClass().newInstance();
            for (PropertyMap map : idProfile.getIdProperties()) {
                int columnIndex = cursor.getColumnIndex(map.getColumnName());
                if (cursor.isNull(columnIndex)) {
                    if (map.getPropertyType().isPrimitive()) {

                    } else {
                        BeanUtils.setProperty(id, map.getPropertyName(), null);
                    }
                } else {
                    BeanUtils.setProperty(id, map.getPropertyName(), fieldValue(cursor, columnIndex, map));
                }
            }
            BeanUtils.setProperty(entity, idProfile.getIdPropertyName(), id);
        } else {
            // A simple id is read from its own column and assigned straight to the id property.
            PropertyMap map = idProfile.getIdProperties()[0];
            int columnIndex = cursor.getColumnIndex(map.getColumnName());
            if (cursor.isNull(columnIndex)) {
                if (map.getPropertyType().isPrimitive()) {

                } else {
                    BeanUtils.setProperty(entity, map.getPropertyName(), null);
                }
            }
            BeanUtils.setProperty(entity, map.getPropertyName(), fieldValue(cursor, columnIndex, map));
        }

        for (int i = 0; i < propertyMaps.size(); i++) {
            PropertyMap map = propertyMaps.get(i);
            int columnIndex = cursor.getColumnIndex(map.getColumnName());
            if (cursor.isNull(columnIndex)) {
                if (map.getPropertyType().isPrimitive()) {

                } else {
                    BeanUtils.setProperty(entity, map.getPropertyName(), null);
                }
            } else {
                BeanUtils.setProperty(entity, map.getPropertyName(), fieldValue(cursor, columnIndex, map));
            }
        }
    }

    /**
     * Writes the scope condition and puts the user id in args[0] and the site in args[1], so
     * caller arguments start at index 2. The caller's clause is wrapped in parentheses so that an
     * OR inside it stays within scope. For example, "A = ? OR B = ?" becomes " UID =? AND SID =?
     * AND (A = ? OR B = ?)".
     */
    private void appendUidAndSid(String whereClause, Object[] whereArgs, EltetecApplication application, StringBuilder where, String[] args) {
        where.append(" UID =? AND SID =? ");
        args[0] = application.getUserPreference().getUserId();
        args[1] = application.getUserPreference().getLoginSite();
        if (!TextUtils.isEmpty(whereClause)) {
            where.append(" AND (").append(whereClause).append(")");
            // Caller arguments are copied only when a clause is given, so arguments passed with an
            // empty clause are ignored.
            for (int i = 0; whereArgs != null && i < whereArgs.length; i++) {
                Object arg = whereArgs[i];
                args[i + 2] = value2Arg(arg);
            }
        }
    }

    /**
     * Same as appendUidAndSid but with only the site, so args[0] is the site and caller arguments
     * start at index 1.
     */
    private void appendSid(String whereClause, Object[] whereArgs, EltetecApplication application, StringBuilder where, String[] args) {
        where.append(" SID =? ");
        args[0] = application.getUserPreference().getLoginSite();
        if (!TextUtils.isEmpty(whereClause)) {
            where.append(" AND (").append(whereClause).append(")");
            for (int i = 0; whereArgs != null && i < whereArgs.length; i++) {
                Object arg = whereArgs[i];
                args[i + 1] = value2Arg(arg);
            }
        }
    }

    /**
     * Picks the cursor getter from the property's declared type, matching the encodings
     * setContentValue writes. Byte is read as a short and narrowed. Date is rebuilt from epoch
     * milliseconds. Boolean is true for any integer above 0, so a stored 1 reads as true. An enum
     * is looked up by its stored name. Any other type returns null.
     */
    private Object fieldValue(Cursor cursor, int fieldIndex, PropertyMap map) {
        Object t = null;
        if (map.getPropertyType().equals(String.class)) {
            t = cursor.getString(fieldIndex);
        } else if (map.getPropertyType().equals(Integer.class) || map.getPropertyType().equals(int.class)) {
            Integer v = cursor.getInt(fieldIndex);
            t = v;
        } else if (map.getPropertyType().equals(Double.class) || map.getPropertyType().equals(double.class)) {
            t = cursor.getDouble(fieldIndex);
        } else if (map.getPropertyType().equals(Float.class) || map.getPropertyType().equals(float.class)) {
            t = cursor.getFloat(fieldIndex);
        } else if (map.getPropertyType().equals(Short.class) || map.getPropertyType().equals(short.class)) {
            t = cursor.getShort(fieldIndex);
        } else if (map.getPropertyType().equals(Byte.class) || map.getPropertyType().equals(byte.class)) {
            Short v = cursor.getShort(fieldIndex);
            t = v.byteValue();
        } else if (map.getPropertyType().equals(Long.class) || map.getPropertyType().equals(long.class)) {
            t = cursor.getLong(fieldIndex);
        } else if (map.getPropertyType().equals(byte[].class)) {
            t = cursor.getBlob(fieldIndex);
        } else if (map.getPropertyType().equals(Date.class)) {
            Long v = cursor.getLong(fieldIndex);
            t = new Date(v);
        } else if (map.getPropertyType().equals(Boolean.class) || map.getPropertyType().equals(boolean.class)) {
            int v = cursor.getInt(fieldIndex);
            t = v > 0;
        } else if (map.getPropertyType().isEnum()) {
            t = Enum.valueOf(map.getPropertyType(), cursor.getString(fieldIndex));
        }
        return t;
    }

    /**
     * Turns a value into a bind string in the same encoding setContentValue stores, so WHERE
     * comparisons match stored values. A Date becomes its millisecond count, and true becomes "1".
     * An enum falls through to toString, which must return the constant name for fieldValue's
     * Enum.valueOf to read it back. Null is passed on as null.
     */
    private String value2Arg(Object arg) {
        if (arg == null) {
            return null;
        }
        if (arg instanceof String) {
            return (String) arg;
        } else if (arg instanceof Date) {
            return String.valueOf(((Date) arg).getTime());
        } else if (arg instanceof Number) {
            return arg.toString();
        } else if (arg instanceof Boolean) {
            return (Boolean) arg ? "1" : "0";
        }
        return arg.toString();
    }

    /**
     * Puts a value into ContentValues by its runtime type. A key equal to "_id" in any letter case
     * is skipped, so SQLite keeps control of row ids on insert and update. A Date is stored as
     * epoch milliseconds. Unlisted types, enums included, are stored as their toString text.
     */
    private static void setContentValue(ContentValues vs, String key, Object value) {
        if (key != null && key.toLowerCase().equals("_id")) {
            return;
        }
        if (value == null) {
            vs.putNull(key);
        } else if (value instanceof Integer) {
            vs.put(key, (Integer) value);
        } else if (value instanceof String) {
            vs.put(key, (String) value);
        } else if (value instanceof Date) {
            vs.put(key, ((Date) value).getTime());
        } else if (value instanceof Double) {
            vs.put(key, (Double) value);
        } else if (value instanceof Boolean) {
            vs.put(key, (Boolean) value);
        } else if (value instanceof Float) {
            vs.put(key, (Float) value);
        } else if (value instanceof Byte) {
            vs.put(key, (Byte) value);
        } else if (value instanceof byte[]) {
            vs.put(key, (byte[]) value);
        } else if (value instanceof Long) {
            vs.put(key, (Long) value);
        } else if (value instanceof Short) {
            vs.put(key, (Short) value);
        } else {
            vs.put(key, value.toString());
        }
    }

    /**
     * Inserts raw values into the named table and returns the row id. The caller's ContentValues
     * object is changed here: UID and SID are always added, whatever the table.
     */
    public long gxuiPersist(String tableName, ContentValues contentValues) throws PersistException {
        EltetecApplication app = (EltetecApplication) this.context;
        contentValues.put("UID", app.getUserPreference().getUserId());
        contentValues.put("SID", app.getUserPreference().getLoginSite());
        try {
            long rowId = db.getWritableDatabase().insert(tableName, "", contentValues);
            if (rowId < 0) {
                throw new PersistException("Persist an entity with error");
            }
            return rowId;
        } catch (Exception e) {
            throw new PersistException(e.getMessage(), e);
        }
    }

    /**
     * Deletes from the named table with the scope added. No bind arguments are passed, so the
     * where text must carry its values as literals. The number of deleted rows is not returned.
     */
    public void gxuiDelete(String tableName, String where) throws PersistException {
        String fullWhere = toFullWhereClauseWithArgs(where);
        try {
            db.getWritableDatabase().delete(tableName, fullWhere, null);
        } catch (Exception e) {
            throw new PersistException(e.getMessage(), e);
        }
    }

    /**
     * Applies the caller's ContentValues unchanged. Scope is added only to the condition, and as
     * with gxuiDelete the where text must hold literal values.
     */
    public void gxuiUpdate(String tableName, ContentValues contentValues, String where) throws PersistException {
        String fullWhere = toFullWhereClauseWithArgs(where);
        try {
            db.getWritableDatabase().update(tableName, contentValues, fullWhere, null);
        } catch (Exception e) {
            throw new PersistException(e.getMessage(), e);
        }
    }

    /**
     * Returns one JSON object per row, keyed by column name. Every value is read as a string, and
     * NULL becomes an empty string. columns must be a non-null array, because it is iterated for
     * every row; null entries in it are skipped.
     */
    public JSONArray gxUiQuery(String tableName, String[] columns, String whereClauseWithArgs, String orderBy) throws PersistException {
        Cursor cursor = null;
        JSONArray retArr;
        try {
            String fullWhere = toFullWhereClauseWithArgs(whereClauseWithArgs);
            retArr = new JSONArray();
            cursor = db.getReadableDatabase().query(tableName, columns, fullWhere, null, null, null, orderBy);
            while(cursor.moveToNext()) {
                JSONObject item = new JSONObject();
                for (String column: columns) {
                    if (column == null) {
                        continue;
                    }
                    String value = cursor.getString(cursor.getColumnIndex(column));
                    if (value == null) {
                        value = "";
                    }
                    item.put(column, value );
                }
                retArr.put(item);
            }
        } catch (Exception e) {
            throw new PersistException(e.getMessage(), e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return retArr;
    }

    /**
     * Adds the current user and site as quoted literals after the caller's condition. For example,
     * "A = 1" becomes "(A = 1) AND  UID = 'u1' AND SID = 's1'". An empty condition yields the
     * scope alone. Unlike appendSid, UID is always included here.
     */
    private String toFullWhereClauseWithArgs(String where) {
        EltetecApplication eltetecApplication = (EltetecApplication) this.context;
        StringBuilder uidBuild = new StringBuilder();
        uidBuild.append(" UID = '").append(eltetecApplication.getUserPreference().getUserId()).append("'")
                .append(" AND SID = '").append(eltetecApplication.getUserPreference().getLoginSite()).append("'");
        return TextUtils.isEmpty(where) ? uidBuild.toString() : "(" + where + ") AND " + uidBuild.toString();
    }

}
