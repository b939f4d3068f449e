/*
 * Stand-in for the cloud DB native engine (the JNI library behind the `native` methods of
 * com.huawei.agconnect.cloud.database, which no registry serves) and for the cloud DB server it
 * syncs with. It does the work in Java on Android's SQLite: every handle is a key into a table of
 * Java objects; each zone is an in-memory SQLite database (a zone with persistence on keeps its
 * database for the life of the process); declared object types become tables; upsert, delete,
 * queries with the SQL and arguments that CloudDBZoneQuery builds, averages, snapshot listeners
 * and transactions run on it. There is no cloud: every query policy reads the local store, and
 * no row is ever synced.
 */
package com.huawei.agconnect.cloud.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteStatement;

import com.huawei.agconnect.cloud.database.exceptions.AGConnectCloudDBException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

final class NativeCloudDBEngine {
    /** Error code of a failed SQLite statement. */
    static final int ENGINE_ERROR = 2;
    /** Error code of a transaction whose verified objects changed since they were read. */
    static final int VERIFY_FAILED = 7;
    /** naturalbase_syncstatus of a row that reached the cloud. */
    private static final int SYNCED = 0;

    private static final Map<Long, Object> HANDLES = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_HANDLE = new AtomicLong(1);
    /** naturalbase_version of the next row written: every write gives its row a new version. */
    private static final AtomicLong NEXT_VERSION = new AtomicLong(1);
    private static final Map<String, Schema> SCHEMAS = new ConcurrentHashMap<>();
    private static final Map<String, SQLiteDatabase> PERSISTENT_DATABASES = new HashMap<>();
    private static final List<Zone> ZONES = new CopyOnWriteArrayList<>();

    static final class Value {
        final int type;
        final Object value;

        Value(int type, Object value) {
            this.type = type;
            this.value = value;
        }
    }

    static final class FieldInfoData {
        String name;
        int type;
        boolean primaryKey;
        boolean notNull;
        final List<String> indexNames = new ArrayList<>();
        Value defaultValue;
    }

    static final class Schema {
        final String name;
        final List<FieldInfoData> fields = new ArrayList<>();

        Schema(String name) {
            this.name = name;
        }
    }

    static final class DataMap {
        final Class<?> clazz;
        final Map<String, Object> values;
        final long version;

        DataMap(Class<?> clazz, Map<String, Object> values, long version) {
            this.clazz = clazz;
            this.values = values;
            this.version = version;
        }
    }

    static final class Fetch {
        final Class<?> clazz;
        final String typeName;
        final String targetFields;
        final String where;
        final Object[] args;
        final String tail;

        Fetch(Class<?> clazz, String typeName, String targetFields, String where, Object[] args, String tail) {
            this.clazz = clazz;
            this.typeName = typeName;
            this.targetFields = targetFields;
            this.where = where;
            this.args = args;
            this.tail = tail;
        }

        String sql(String extraCondition) {
            return "SELECT " + (targetFields.isEmpty() ? "*" : targetFields) + " FROM " + typeName
                    + " WHERE 1=1 " + where + extraCondition + tail;
        }
    }

    static final class Zone {
        final String id = UUID.randomUUID().toString();
        final SQLiteDatabase db;
        final Map<String, Listener> listeners = new ConcurrentHashMap<>();

        Zone(SQLiteDatabase db) {
            this.db = db;
        }
    }

    static final class Listener {
        final Fetch fetch;
        final OnSnapshotListener<?> listener;

        Listener(Fetch fetch, OnSnapshotListener<?> listener) {
            this.fetch = fetch;
            this.listener = listener;
        }
    }

    private NativeCloudDBEngine() {
    }

    // ---- handles

    static long put(Object object) {
        long handle = NEXT_HANDLE.getAndIncrement();
        HANDLES.put(handle, object);
        return handle;
    }

    @SuppressWarnings("unchecked")
    static <V> V get(long handle) {
        return (V) HANDLES.get(handle);
    }

    static void release(long handle) {
        HANDLES.remove(handle);
    }

    // ---- values, field infos, schemas

    static long createDataValue(int type, Object value) {
        return put(new Value(type, value));
    }

    static long createDataMap(Class<?> clazz, Map<String, Object> values, long version) {
        return put(new DataMap(clazz, values, version));
    }

    static long createFetchRequest(Class<?> clazz, String typeName, String targetFields, String where,
            Object[] args, String tail) {
        return put(new Fetch(clazz, typeName, targetFields, where, args, tail));
    }

    static FieldInfoData fieldInfo(long handle) {
        return get(handle);
    }

    static long createSchema(String schemaName) {
        return put(new Schema(schemaName));
    }

    static void addFieldInfo(long schemaPtr, long fieldInfoPtr) {
        NativeCloudDBEngine.<Schema>get(schemaPtr).fields.add(fieldInfo(fieldInfoPtr));
    }

    /**
     * Keeps the schema for every zone and creates its table in the zones already open.
     */
    static void addSchema(long schemaPtr) {
        Schema schema = get(schemaPtr);
        SCHEMAS.put(schema.name, schema);
        for (Zone zone : ZONES) {
            createTable(zone.db, schema);
        }
    }

    private static void createTable(SQLiteDatabase db, Schema schema) {
        StringBuilder columns = new StringBuilder();
        List<String> primaryKeys = new ArrayList<>();
        Map<String, List<String>> indexes = new LinkedHashMap<>();
        for (FieldInfoData field : schema.fields) {
            columns.append(field.name).append(' ').append(sqlType(field.type))
                    .append(field.notNull ? " NOT NULL, " : ", ");
            if (field.primaryKey) {
                primaryKeys.add(field.name);
            }
            for (String indexName : field.indexNames) {
                indexes.computeIfAbsent(indexName, name -> new ArrayList<>()).add(field.name);
            }
        }
        db.execSQL("CREATE TABLE IF NOT EXISTS " + schema.name + " (" + columns + "PRIMARY KEY ("
                + String.join(", ", primaryKeys) + "))");
        for (Map.Entry<String, List<String>> index : indexes.entrySet()) {
            db.execSQL("CREATE INDEX IF NOT EXISTS " + schema.name + "_" + index.getKey() + " ON " + schema.name
                    + " (" + String.join(", ", index.getValue()) + ")");
        }
    }

    private static String sqlType(int type) {
        if (type == FieldType.OBJECT_FIELD_TYPE_FLOAT.toNativeType()
                || type == FieldType.OBJECT_FIELD_TYPE_DOUBLE.toNativeType()) {
            return "REAL";
        } else if (type == FieldType.OBJECT_FIELD_TYPE_STRING.toNativeType()
                || type == FieldType.OBJECT_FIELD_TYPE_TEXT.toNativeType()) {
            return "TEXT";
        } else if (type == FieldType.OBJECT_FIELD_TYPE_BYTE_ARRAY.toNativeType()) {
            return "BLOB";
        }
        return "INTEGER";
    }

    // ---- zones

    static long openZone(long configHandle) {
        CloudDBZoneConfig config = get(configHandle);
        SQLiteDatabase db;
        // A zone without persistence gets a new, empty database each time it opens, so its rows
        // are lost when it closes; the cloud service keeps the rows of a cloud zone on its server.
        if (config.getPersistenceEnabled()) {
            synchronized (PERSISTENT_DATABASES) {
                db = PERSISTENT_DATABASES.get(config.getCloudDBZoneName());
                if (db == null || !db.isOpen()) {
                    db = SQLiteDatabase.create(null);
                    PERSISTENT_DATABASES.put(config.getCloudDBZoneName(), db);
                }
            }
        } else {
            db = SQLiteDatabase.create(null);
        }
        Zone zone = new Zone(db);
        for (Schema schema : SCHEMAS.values()) {
            createTable(db, schema);
        }
        ZONES.add(zone);
        return put(zone);
    }

    static String getZoneId(long zoneHandle) {
        return NativeCloudDBEngine.<Zone>get(zoneHandle).id;
    }

    static void closeZone(String zoneId) {
        for (Map.Entry<Long, Object> entry : HANDLES.entrySet()) {
            if (entry.getValue() instanceof Zone && ((Zone) entry.getValue()).id.equals(zoneId)) {
                Zone zone = (Zone) entry.getValue();
                ZONES.remove(zone);
                release(entry.getKey());
                if (!PERSISTENT_DATABASES.containsValue(zone.db)) {
                    zone.db.close();
                }
            }
        }
    }

    // ---- writes

    static int upsert(long zoneHandle, String typeName, long[] objectHandles) throws AGConnectCloudDBException {
        Zone zone = get(zoneHandle);
        Schema schema = schema(typeName);
        List<DataMap> upserted = dataMaps(objectHandles);
        try {
            zone.db.beginTransaction();
            try {
                for (DataMap dataMap : upserted) {
                    insert(zone.db, schema, dataMap);
                }
                zone.db.setTransactionSuccessful();
            } finally {
                zone.db.endTransaction();
            }
        } catch (SQLException e) {
            throw FieldTypeResolver.newCloudDBException(ENGINE_ERROR, e.getMessage());
        }
        notifyListeners(zone, typeName, upserted, new ArrayList<>());
        return upserted.size();
    }

    static int delete(long zoneHandle, String typeName, long[] objectHandles) throws AGConnectCloudDBException {
        Zone zone = get(zoneHandle);
        List<DataMap> deleted = dataMaps(objectHandles);
        int count = 0;
        try {
            zone.db.beginTransaction();
            try {
                for (DataMap dataMap : deleted) {
                    count += deleteRow(zone.db, typeName, dataMap);
                }
                zone.db.setTransactionSuccessful();
            } finally {
                zone.db.endTransaction();
            }
        } catch (SQLException e) {
            throw FieldTypeResolver.newCloudDBException(ENGINE_ERROR, e.getMessage());
        }
        notifyListeners(zone, typeName, new ArrayList<>(), deleted);
        return count;
    }

    static int deleteAll(long zoneHandle, String typeName) throws AGConnectCloudDBException {
        Zone zone = get(zoneHandle);
        int count;
        try {
            count = zone.db.compileStatement("DELETE FROM " + typeName).executeUpdateDelete();
        } catch (SQLException e) {
            throw FieldTypeResolver.newCloudDBException(ENGINE_ERROR, e.getMessage());
        }
        notifyListeners(zone, typeName, new ArrayList<>(), new ArrayList<>());
        return count;
    }

    /**
     * Commits the operations only if no verified object's row has been written since it was read.
     */
    static int runTransaction(long zoneHandle, long[] verifyHandles,
            List<AbstractMap.SimpleEntry<Integer, long[]>> operations) {
        Zone zone = get(zoneHandle);
        List<DataMap> verify = dataMaps(verifyHandles);
        Map<String, List<DataMap>> upserted = new LinkedHashMap<>();
        Map<String, List<DataMap>> deleted = new LinkedHashMap<>();
        try {
            zone.db.beginTransaction();
            try {
                for (DataMap dataMap : verify) {
                    if (!isUnchanged(zone.db, dataMap)) {
                        return VERIFY_FAILED;
                    }
                }
                for (AbstractMap.SimpleEntry<Integer, long[]> operation : operations) {
                    for (long handle : operation.getValue()) {
                        DataMap dataMap = get(handle);
                        String typeName = dataMap.clazz.getSimpleName();
                        if (operation.getKey() == Transaction.OPERATION_UPSERT) {
                            insert(zone.db, schema(typeName), dataMap);
                            upserted.computeIfAbsent(typeName, name -> new ArrayList<>()).add(dataMap);
                        } else {
                            deleteRow(zone.db, typeName, dataMap);
                            deleted.computeIfAbsent(typeName, name -> new ArrayList<>()).add(dataMap);
                        }
                    }
                }
                zone.db.setTransactionSuccessful();
            } finally {
                zone.db.endTransaction();
            }
        } catch (SQLException | AGConnectCloudDBException e) {
            return ENGINE_ERROR;
        }
        for (Schema schema : SCHEMAS.values()) {
            if (upserted.containsKey(schema.name) || deleted.containsKey(schema.name)) {
                notifyListeners(zone, schema.name, upserted.getOrDefault(schema.name, new ArrayList<>()),
                        deleted.getOrDefault(schema.name, new ArrayList<>()));
            }
        }
        return 0;
    }

    private static Schema schema(String typeName) throws AGConnectCloudDBException {
        Schema schema = SCHEMAS.get(typeName);
        if (schema == null) {
            throw FieldTypeResolver.newCloudDBException(ENGINE_ERROR, "Object type " + typeName + " is not created.");
        }
        return schema;
    }

    /**
     * The data maps of the handles, which the engine takes over and frees.
     */
    private static List<DataMap> dataMaps(long[] handles) {
        List<DataMap> dataMaps = new ArrayList<>();
        for (long handle : handles) {
            dataMaps.add(get(handle));
            release(handle);
        }
        return dataMaps;
    }

    /**
     * A null value takes the field's default.
     */
    private static void insert(SQLiteDatabase db, Schema schema, DataMap dataMap) {
        ContentValues contentValues = new ContentValues();
        for (FieldInfoData field : schema.fields) {
            Object value = dataMap.values.get(field.name);
            if (value == null && field.defaultValue != null) {
                value = field.defaultValue.value;
            }
            if (value != null) {
                contentValues.putObject(field.name, plain(value));
            }
        }
        contentValues.put(CloudDBZoneObjectSchema.SystemFields.versionField, NEXT_VERSION.getAndIncrement());
        db.insertWithOnConflict(schema.name, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private static int deleteRow(SQLiteDatabase db, String typeName, DataMap dataMap) {
        List<Object> args = new ArrayList<>();
        SQLiteStatement statement = db.compileStatement("DELETE FROM " + typeName + " WHERE " + keyCondition(dataMap, args));
        bind(statement, args.toArray());
        return statement.executeUpdateDelete();
    }

    private static boolean isUnchanged(SQLiteDatabase db, DataMap dataMap) {
        List<Object> args = new ArrayList<>();
        String where = keyCondition(dataMap, args) + " AND " + CloudDBZoneObjectSchema.SystemFields.versionField + " = ?";
        args.add(dataMap.version);
        try (Cursor cursor = query(db, "SELECT 1 FROM " + dataMap.clazz.getSimpleName() + " WHERE " + where,
                args.toArray())) {
            return cursor.moveToFirst();
        }
    }

    private static String keyCondition(DataMap dataMap, List<Object> args) {
        StringBuilder where = new StringBuilder();
        for (Field field : dataMap.clazz.getDeclaredFields()) {
            if (FieldAttributes.isPrimaryKey(field)) {
                where.append(args.isEmpty() ? "" : " AND ").append(field.getName()).append(" = ?");
                args.add(dataMap.values.get(field.getName()));
            }
        }
        return where.toString();
    }

    // ---- queries

    static int queryObjectList(long zoneHandle, long fetchHandle, int policy, long objectListHandle)
            throws AGConnectCloudDBException {
        try {
            fill(get(zoneHandle), get(fetchHandle), "", get(objectListHandle));
        } catch (SQLException e) {
            throw FieldTypeResolver.newCloudDBException(ENGINE_ERROR, e.getMessage());
        }
        return 0;
    }

    static int queryUnsynced(long zoneHandle, long fetchHandle, long objectListHandle) {
        try {
            fill(get(zoneHandle), get(fetchHandle), " AND naturalbase_syncstatus != " + SYNCED + " ",
                    get(objectListHandle));
        } catch (SQLException e) {
            return ENGINE_ERROR;
        }
        return 0;
    }

    /**
     * policy is never read, so the average covers only this device's rows; under
     * POLICY_QUERY_FROM_CLOUD_ONLY, the SDK takes it over the server's data.
     */
    static double averageQuery(long zoneHandle, long fetchHandle, int policy) throws AGConnectCloudDBException {
        Fetch fetch = get(fetchHandle);
        try (Cursor cursor = query(NativeCloudDBEngine.<Zone>get(zoneHandle).db, fetch.sql(""), fetch.args)) {
            return cursor.moveToFirst() ? cursor.getDouble(0) : 0;
        } catch (SQLException e) {
            throw FieldTypeResolver.newCloudDBException(ENGINE_ERROR, e.getMessage());
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static void fill(Zone zone, Fetch fetch, String extraCondition, CloudDBZoneObjectList list) {
        try (Cursor cursor = query(zone.db, fetch.sql(extraCondition), fetch.args)) {
            while (cursor.moveToNext()) {
                CloudDBZoneObject object = newObject(fetch.clazz);
                for (Field field : fetch.clazz.getDeclaredFields()) {
                    int column = cursor.getColumnIndex(field.getName());
                    if (column >= 0 && !cursor.isNull(column)) {
                        setField(object, field, read(cursor, column, field));
                    }
                }
                int version = cursor.getColumnIndex(CloudDBZoneObjectSchema.SystemFields.versionField);
                object.naturalbaseVersion = version >= 0 ? cursor.getLong(version) : 0;
                object.isFromNaturalStore = true;
                list.add(object);
            }
        }
    }

    /**
     * Binds the arguments with their own types (a boolean as 1 or 0, a Date as milliseconds).
     */
    private static Cursor query(SQLiteDatabase db, String sql, Object[] args) {
        return db.rawQueryWithFactory((database, driver, editTable, query) -> {
            bind(query, args);
            return new SQLiteCursor(driver, editTable, query);
        }, sql, null, null);
    }

    private static void bind(SQLiteProgram program, Object[] args) {
        for (int i = 0; i < args.length; i++) {
            DatabaseUtils.bindObjectToProgram(program, i + 1, plain(args[i]));
        }
    }

    private static Object plain(Object value) {
        if (value instanceof Date) {
            return ((Date) value).getTime();
        } else if (value instanceof Text) {
            return ((Text) value).get();
        }
        return value;
    }

    private static Object read(Cursor cursor, int column, Field field) {
        switch (FieldTypeResolver.resolve(field.getGenericType().toString())) {
            case OBJECT_FIELD_TYPE_BOOLEAN:
                return cursor.getLong(column) != 0;
            case OBJECT_FIELD_TYPE_BYTE:
                return (byte) cursor.getLong(column);
            case OBJECT_FIELD_TYPE_SHORT:
                return cursor.getShort(column);
            case OBJECT_FIELD_TYPE_INT:
                return cursor.getInt(column);
            case OBJECT_FIELD_TYPE_LONG:
                return cursor.getLong(column);
            case OBJECT_FIELD_TYPE_FLOAT:
                return cursor.getFloat(column);
            case OBJECT_FIELD_TYPE_DOUBLE:
                return cursor.getDouble(column);
            case OBJECT_FIELD_TYPE_TEXT:
                return new Text(cursor.getString(column));
            case OBJECT_FIELD_TYPE_DATE:
                return new Date(cursor.getLong(column));
            case OBJECT_FIELD_TYPE_BYTE_ARRAY:
                return cursor.getBlob(column);
            default:
                return cursor.getString(column);
        }
    }

    private static CloudDBZoneObject newObject(Class<?> clazz) {
        try {
            Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return (CloudDBZoneObject) constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Can not create " + clazz.getName(), e);
        }
    }

    private static void setField(CloudDBZoneObject object, Field field, Object value) {
        try {
            field.setAccessible(true);
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Can not set " + field.getName(), e);
        }
    }

    // ---- snapshot listeners

    static int addSnapshotListener(long zoneHandle, long fetchHandle, int policy, OnSnapshotListener<?> listener,
            String[] listenerId) {
        // policy is never read, and the listener hears only of writes made through this zone; in
        // the cloud service, a subscribed query is also told of changes that other devices make on
        // the server. The first snapshot is delivered before this method returns.
        Zone zone = get(zoneHandle);
        Listener registered = new Listener(get(fetchHandle), listener);
        listenerId[0] = UUID.randomUUID().toString();
        zone.listeners.put(listenerId[0], registered);
        deliver(zone, registered, new ArrayList<>(), new ArrayList<>(), false);
        return 0;
    }

    static void removeSnapshotListener(long zoneHandle, String listenerId) {
        Zone zone = get(zoneHandle);
        if (zone != null) {
            zone.listeners.remove(listenerId);
        }
    }

    /**
     * Only the listeners of the zone that wrote are told, so a second zone opened over the same
     * persistent database misses the change; the cloud service tells every subscriber whose data
     * changed.
     */
    private static void notifyListeners(Zone zone, String typeName, List<DataMap> upserted, List<DataMap> deleted) {
        for (Listener listener : zone.listeners.values()) {
            if (listener.fetch.typeName.equals(typeName)) {
                deliver(zone, listener, upserted, deleted, true);
            }
        }
    }

    /**
     * Sends the listener its query's current result and the objects the write changed; the writes
     * are local only, so a snapshot after a write has pending writes.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static void deliver(Zone zone, Listener listener, List<DataMap> upserted, List<DataMap> deleted,
            boolean hasPendingWrites) {
        OnSnapshotListener target = listener.listener;
        CloudDBZoneSnapshot snapshot = new CloudDBZoneSnapshot();
        CloudDBZoneObjectList objects = new CloudDBZoneObjectList(0);
        try {
            fill(zone, listener.fetch, "", objects);
        } catch (SQLException e) {
            objects.release();
            target.onSnapshot(null, FieldTypeResolver.newCloudDBException(ENGINE_ERROR, e.getMessage()));
            return;
        }
        snapshot.setSnapshotObjects(objects);
        snapshot.setChangedObjects(objectList(upserted), objectList(deleted), false, hasPendingWrites);
        target.onSnapshot(snapshot, null);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static CloudDBZoneObjectList objectList(List<DataMap> dataMaps) {
        CloudDBZoneObjectList list = new CloudDBZoneObjectList(0);
        for (DataMap dataMap : dataMaps) {
            CloudDBZoneObject object = newObject(dataMap.clazz);
            for (Map.Entry<String, Object> entry : dataMap.values.entrySet()) {
                try {
                    setField(object, dataMap.clazz.getDeclaredField(entry.getKey()), entry.getValue());
                } catch (NoSuchFieldException e) {
                    throw new IllegalStateException(e);
                }
            }
            list.add(object);
        }
        return list;
    }
}
