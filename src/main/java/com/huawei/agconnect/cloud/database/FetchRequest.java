package com.huawei.agconnect.cloud.database;

import java.util.ArrayList;
import java.util.List;

/**
 * The query that CloudDBZoneQuery builds: WHERE text with its selection arguments, order, limit,
 * offset, target fields and the JSON conditions for the cloud. generateNativeFetchRequest hands a
 * copy to the engine; destroy frees only that copy, so the same request serves every run of its
 * query.
 */
class FetchRequest<T extends CloudDBZoneObject> {
    private final String typeName;
    private final Class<T> clazz;
    private StringBuilder sqlRequest = new StringBuilder();
    private final List<Object> selectionArgs = new ArrayList<>();
    private StringBuilder order = new StringBuilder();
    private String limit = "";
    private String offset = "";
    private String targetFields = "";
    private String stashedTargetFields = "";
    private String queryCondition = "";
    private long fetchHandle;

    FetchRequest(String typeName, Class<T> clazz) {
        this.typeName = typeName;
        this.clazz = clazz;
    }

    long getFetchHandle() {
        return fetchHandle;
    }

    void generateNativeFetchRequest() {
        fetchHandle = NativeCloudDBEngine.createFetchRequest(clazz, typeName, targetFields, sqlRequest.toString(),
                selectionArgs.toArray(), order + limit + offset);
    }

    void destroy() {
        NativeCloudDBEngine.release(fetchHandle);
        fetchHandle = 0;
    }

    StringBuilder getSqlRequest() {
        return sqlRequest;
    }

    void setSqlRequest(StringBuilder sqlRequest) {
        this.sqlRequest = sqlRequest;
    }

    void addSelectionArgs(Object arg) {
        selectionArgs.add(arg);
    }

    StringBuilder getOrder() {
        return order;
    }

    void setOrder(StringBuilder order) {
        this.order = order;
    }

    void setLimit(String limit) {
        this.limit = limit;
    }

    void setOffset(String offset) {
        this.offset = offset;
    }

    String getTargetFields() {
        return targetFields;
    }

    void setTargetFields(String targetFields) {
        this.targetFields = targetFields;
    }

    void stashTargetFields() {
        stashedTargetFields = targetFields;
    }

    void revertTargetFields() {
        targetFields = stashedTargetFields;
    }

    void setQueryCondition(String queryCondition) {
        this.queryCondition = queryCondition;
    }

    /**
     * The JSON conditions that a cloud query sends.
     */
    String getQueryCondition() {
        return queryCondition;
    }
}
