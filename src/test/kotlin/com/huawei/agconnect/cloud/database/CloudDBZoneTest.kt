/*
 * Tests the Cloud DB zone running on the SQLite engine: object types are checked when registered,
 * queries build conditions, and reads, writes, averages, snapshots and transactions go through
 * tasks. Each test registers Book, opens a cloud-cache zone named Shop with persistence off, and
 * upserts three books: id 1 Alpha price 10 sold, id 2 Beta price 20, id 3 with no name and price
 * 30. The weight, date and note of each book are derived from its id. done waits on a task and
 * rethrows its failure, so assertions see plain results, while tests that expect a failure wait
 * themselves and read the exception code.
 */
package com.huawei.agconnect.cloud.database

import com.huawei.agconnect.cloud.database.CloudDBZoneConfig.CloudDBZoneAccessProperty.CLOUDDBZONE_PUBLIC
import com.huawei.agconnect.cloud.database.CloudDBZoneConfig.CloudDBZoneSyncProperty.CLOUDDBZONE_CLOUD_CACHE
import com.huawei.agconnect.cloud.database.CloudDBZoneConfig.CloudDBZoneSyncProperty.CLOUDDBZONE_LOCAL_ONLY
import com.huawei.agconnect.cloud.database.CloudDBZoneQuery.CloudDBZoneQueryPolicy.POLICY_QUERY_FROM_CLOUD_ONLY
import com.huawei.agconnect.cloud.database.CloudDBZoneQuery.CloudDBZoneQueryPolicy.POLICY_QUERY_FROM_LOCAL_ONLY
import com.huawei.agconnect.cloud.database.annotations.DefaultValue
import com.huawei.agconnect.cloud.database.annotations.Index
import com.huawei.agconnect.cloud.database.annotations.NotNull
import com.huawei.agconnect.cloud.database.annotations.PrimaryKey
import com.huawei.agconnect.cloud.database.exceptions.AGConnectCloudDBException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

class Book : CloudDBZoneObject() {
    @PrimaryKey var id: Int? = null
    @Index("idx_name") var name: String? = null
    var price: Double? = null
    var sold: Boolean? = null
    var weight: Float? = null
    @NotNull @DefaultValue("7") var stock: Int? = null
    var published: Date? = null
    var note: Text? = null
}

/**
 * Each of these classes is refused by createObjectType in schemaRefusesBadFieldsAndKeys, except
 * NeverCreated, which is left unregistered so that querying it reaches a missing table.
 */
class BadFieldName : CloudDBZoneObject() { @PrimaryKey var id: Int? = null; var name_: String? = null }
class BadFieldType : CloudDBZoneObject() { @PrimaryKey var id: Int? = null; var tags: List<String>? = null }
class NoPrimaryKey : CloudDBZoneObject() { var id: Int? = null }
class NotNullNoDefault : CloudDBZoneObject() { @PrimaryKey var id: Int? = null; @NotNull var count: Int? = null }
class DatePrimaryKey : CloudDBZoneObject() { @PrimaryKey var day: Date? = null }
class NeverCreated : CloudDBZoneObject() { @PrimaryKey var id: Int? = null }

/** Cloud DB zone, schema, queries and writes on the SQLite engine. */
@RunWith(RobolectricTestRunner::class)
class CloudDBZoneTest {
    private lateinit var zone: CloudDBZone

    /**
     * Values derived from id: weight is 0.5, 1.0 and 1.5 and published is 1000, 2000 and 3000 ms
     * for ids 1 to 3, which the condition tests match against.
     */
    private fun book(id: Int, name: String?, price: Double, sold: Boolean = false) = Book().also {
        it.id = id; it.name = name; it.price = price; it.sold = sold; it.weight = id * 0.5f
        it.published = Date(id * 1000L); it.note = Text("note $id")
    }

    /**
     * Awaiting comes before reading the exception, and the exception is thrown before the result
     * is read, so a failed task surfaces its own error here.
     */
    private fun <T> done(task: CloudDBZoneTask<T>): T {
        task.await()
        task.exception?.let { throw it }
        return task.result
    }

    private fun where() = CloudDBZoneQuery.where(Book::class.java)

    private fun books(query: CloudDBZoneQuery<Book>): List<Book> {
        // The snapshot's object list has only size and get, so it is copied into a Kotlin list by
        // index.
        val list = done(zone.executeQuery(query, POLICY_QUERY_FROM_CLOUD_ONLY)).snapshotObjects
        return (0 until list.size()).map { list.get(it) }
    }

    private fun ids(query: CloudDBZoneQuery<Book>) = books(query).map { it.id }

    @Before
    fun open() {
        // The type is registered before opening, so the zone has a Book table for the upsert
        // below.
        CloudDBZoneOpener.createObjectType(Book::class.java)
        zone = CloudDBZoneOpener.openCloudDBZone(
            CloudDBZoneConfig("Shop", CLOUDDBZONE_CLOUD_CACHE, CLOUDDBZONE_PUBLIC).apply { setPersistenceEnabled(false) })
        // All three books are written in one upsert, and done fails setup if that write fails.
        done(zone.executeUpsert(listOf(book(1, "Alpha", 10.0, true), book(2, "Beta", 20.0), book(3, null, 30.0))))
    }

    @After
    fun close() = CloudDBZoneOpener.closeCloudDBZone(zone)

    @Test
    fun c1_openUpsertQueryAverageDeleteSnapshotAndTransaction() {
        val snapshots = mutableListOf<CloudDBZoneSnapshot<Book>>()
        // The first snapshot is delivered during subscribeSnapshot itself, since it is read
        // straight after; price over 15 matches ids 2 and 3.
        zone.subscribeSnapshot(where().greaterThan("price", 15.0), POLICY_QUERY_FROM_CLOUD_ONLY,
            OnSnapshotListener<Book> { snapshot, _ -> snapshots.add(snapshot) })
        assertEquals(2, snapshots.single().snapshotObjects.size())

        // Price over 5 matches all three; descending by price gives 3, 2, 1 and limit 2 keeps 3
        // and 2.
        val found = books(where().greaterThan("price", 5.0).orderByDesc("price").limit(2))
        assertEquals(listOf(3, 2), found.map { it.id })
        assertEquals(7, found[0].stock)
        // The average over all rows is (10 + 20 + 30) / 3 = 20.
        assertEquals(20.0, done(zone.executeAverageQuery(where(), "price", POLICY_QUERY_FROM_CLOUD_ONLY)), 0.0)

        // found[1] is id 2, and one deleted row is reported.
        assertEquals(1, done(zone.executeDelete(found[1])))
        assertEquals(listOf(1, 3), ids(where().orderByAsc("id")))
        val told = snapshots.last()
        // The delete produces a snapshot listing only id 3 as matching, id 2 as deleted, and
        // pending writes still set.
        assertEquals(listOf(3), (0 until told.snapshotObjects.size()).map { told.snapshotObjects.get(it).id })
        assertEquals(2, told.deletedObjects.get(0).id)
        assertTrue(told.hasPendingWrites())

        assertTrue(done(zone.runTransaction { t ->
            val alpha = t.executeQuery(where().equalTo("id", 1)).single()
            alpha.price = 40.0
            t.executeUpsert(listOf(alpha))
            true
        }))
        // After the transaction sets Alpha to 40, the local average of the two rows left is (40 +
        // 30) / 2 = 35.
        assertEquals(35.0, done(zone.executeAverageQuery(where(), "price", POLICY_QUERY_FROM_LOCAL_ONLY)), 0.0)
        assertEquals(40.0, snapshots.last().upsertedObjects.get(0).price!!, 0.0)
        // deleteAll returns the number of rows removed, here ids 1 and 3.
        assertEquals(2, done(zone.executeDeleteAll(Book::class.java)))
        assertEquals(listOf<Int>(), ids(where()))
    }

    @Test
    fun schemaRefusesBadFieldsAndKeys() {
        for (clazz in listOf(BadFieldName::class.java, BadFieldType::class.java, NoPrimaryKey::class.java,
                NotNullNoDefault::class.java, DatePrimaryKey::class.java)) {
            assertThrows(clazz.simpleName, IllegalArgumentException::class.java) { CloudDBZoneOpener.createObjectType(clazz) }
        }
    }

    @Test
    fun everyConditionKind() {
        // This local ids sorts the results, so these checks do not depend on the order rows come
        // back in.
        fun ids(query: CloudDBZoneQuery<Book>) = books(query).map { it.id }.sortedBy { it }
        assertEquals(listOf(1), ids(where().equalTo("sold", true)))
        // notEqualTo on sold matches the two unsold books.
        assertEquals(listOf(2, 3), ids(where().notEqualTo("sold", true)))
        assertEquals(listOf(2), ids(where().equalTo("name", "Beta")))
        assertEquals(listOf(2), ids(where().equalTo("published", Date(2000))))
        assertEquals(listOf(3), ids(where().equalTo("note", Text("note 3"))))
        assertEquals(listOf(2, 3), ids(where().greaterThanOrEqualTo("price", 20.0)))
        // Only id 1 has weight 0.5, below 1.0.
        assertEquals(listOf(1), ids(where().lessThan("weight", 1.0f)))
        assertEquals(listOf(1, 2), ids(where().lessThanOrEqualTo("id", 2)))
        assertEquals(listOf(1, 3), ids(where().`in`("id", arrayOf<Int>(1, 3))))
        assertEquals(listOf(1, 2), ids(where().`in`("name", arrayOf("Alpha", "Beta"))))
        assertEquals(listOf(3), ids(where().`in`("weight", arrayOf(1.5f))))
        assertEquals(listOf(2), ids(where().`in`("published", arrayOf(Date(2000)))))
        assertEquals(listOf<Int>(), ids(where().`in`("published", arrayOf<Date>()))) // an empty list matches nothing
        assertEquals(listOf<Int>(), ids(where().`in`("name", arrayOf<String>())))
        assertEquals(listOf(2), ids(where().beginsWith("name", "Be")))
        assertEquals(listOf(1), ids(where().endsWith("name", "pha")))
        // contains is case-sensitive as used here: Alpha and Beta hold a lowercase a, and the null
        // name of id 3 does not match.
        assertEquals(listOf(1, 2), ids(where().contains("name", "a")))
        assertEquals(listOf(3), ids(where().isNull("name")))
        assertEquals(listOf(1, 2), ids(where().isNotNull("name")))
        // Chained conditions combine as AND, so only the row meeting both is returned.
        assertEquals(listOf(1), ids(where().equalTo("price", 10.0).equalTo("sold", true)))
        // limit(5, 1) takes up to five rows after skipping one: descending ids 3, 2, 1 lose 3 and
        // leave 2, 1.
        assertEquals(listOf(2, 1), books(where().orderByDesc("id").limit(5, 1)).map { it.id })
        // The first order is applied first; price descending puts id 3 at the top, so the id order
        // never decides here.
        assertEquals(listOf(3), books(where().orderByDesc("price").orderByAsc("id").limit(1)).map { it.id })
        // The unsynced query reads the same three seeded rows.
        assertEquals(3, done(zone.executeQueryUnsynced(where())).snapshotObjects.size())
    }

    @Test
    fun queryRefusesBadArguments() {
        // Each entry must throw when the query or call is built: a null value, an unknown field, a
        // Long for the Int id, a null array, a negative limit or offset, and a null query.
        val refused = listOf<() -> Unit>(
            { where().equalTo("name", null as String?) },
            { where().beginsWith("name", null as String?) },
            { where().equalTo("missing", 1) },
            { where().equalTo("id", 1L) },
            { where().`in`("name", null as Array<String>?) },
            { where().limit(-1) },
            { where().limit(1, -1) },
            { zone.subscribeSnapshot(null, POLICY_QUERY_FROM_CLOUD_ONLY, OnSnapshotListener<Book> { _, _ -> }) })
        refused.forEach { assertThrows(IllegalArgumentException::class.java) { it() } }
        // An average over a String field is not refused when called; the task fails instead with
        // code 5.
        val average = zone.executeAverageQuery(where(), "name", POLICY_QUERY_FROM_CLOUD_ONLY)
        average.await()
        assertEquals(5, average.exception.code)
    }

    @Test
    fun averageLeavesNoConditionInTheQuery() {
        val query = where().greaterThan("id", 1)
        // Ids above 1 are 2 and 3, so the average is (20 + 30) / 2 = 25, and running it a second
        // time on the same query must give the same value.
        assertEquals(25.0, done(zone.executeAverageQuery(query, "price", POLICY_QUERY_FROM_CLOUD_ONLY)), 0.0)
        assertEquals(25.0, done(zone.executeAverageQuery(query, "price", POLICY_QUERY_FROM_CLOUD_ONLY)), 0.0)
        query.generateQueryCondition()
        // The built condition must not carry the average, so the query can still be run as a plain
        // query afterwards.
        assertFalse(query.fetchRequest.queryCondition, query.fetchRequest.queryCondition.contains("Average"))
        assertEquals(listOf(2, 3), ids(query.orderByAsc("id")))
    }

    @Test
    fun failedOperations() {
        // This copy of id 1 is built afresh and differs from the stored row in sold, and the
        // delete is expected to fail with code 5.
        val notStored = zone.executeDelete(book(1, "Alpha", 10.0))
        notStored.await()
        assertEquals(5, notStored.exception.code)
        val missingTable = zone.executeQueryUnsynced(CloudDBZoneQuery.where(NeverCreated::class.java))
        missingTable.await()
        // NeverCreated was never registered, so the engine has no table for it and reports
        // ENGINE_ERROR.
        assertEquals(NativeCloudDBEngine.ENGINE_ERROR, missingTable.exception.code)

        val local = CloudDBZoneOpener.openCloudDBZone(CloudDBZoneConfig("Local", CLOUDDBZONE_LOCAL_ONLY, CLOUDDBZONE_PUBLIC))
        // A local-only zone refuses transactions and snapshot subscriptions by throwing at once
        // rather than by a failed task.
        assertThrows(IllegalArgumentException::class.java) { local.runTransaction { true } }
        assertThrows(IllegalArgumentException::class.java) {
            local.subscribeSnapshot(where(), POLICY_QUERY_FROM_CLOUD_ONLY, OnSnapshotListener<Book> { _, _ -> })
        }
        CloudDBZoneOpener.closeCloudDBZone(local)
        val closed = local.executeUpsert(book(4, "Delta", 1.0))
        closed.await()
        // Writing to a closed zone does not throw; the task fails with code 3.
        assertEquals(3, closed.exception.code)
    }

    @Test
    fun transactionRetriesAfterAConflictAndStopsOnFalse() {
        var attempts = 0
        assertTrue(done(zone.runTransaction { t ->
            attempts++
            val beta = t.executeQuery(where().equalTo("id", 2)).single()
            // On the first attempt a write outside the transaction changes id 2 to 21 after the
            // transaction has read it, which makes the commit conflict.
            if (attempts == 1) {
                done(zone.executeUpsert(book(2, "Beta", 21.0)))
            }
            beta.price = beta.price!! + 1
            t.executeUpsert(listOf(beta))
            true
        }))
        // The block runs a second time, reads 21 and writes 22, so two attempts and a price of
        // 22.0 are expected.
        assertEquals(2, attempts)
        assertEquals(22.0, books(where().equalTo("id", 2)).single().price!!, 0.0)

        // Returning false from the block drops its deletes, so all three rows remain.
        assertFalse(done(zone.runTransaction { t -> t.executeDelete(t.executeQuery(where())); false }))
        assertEquals(3, ids(where()).size)
    }

    @Test
    fun configRules() {
        // A zone name that starts with a digit is refused.
        assertThrows(IllegalArgumentException::class.java) { CloudDBZoneConfig("1zone", CLOUDDBZONE_CLOUD_CACHE, CLOUDDBZONE_PUBLIC) }
        val config = CloudDBZoneConfig("Zone", CLOUDDBZONE_CLOUD_CACHE, CLOUDDBZONE_PUBLIC)
        config.setCapacity(512 * 1024)
        // A capacity of 512 KiB reads back as 100 MiB, so smaller requests are raised to that
        // amount.
        assertEquals(100L * 1024 * 1024, config.capacity)
        assertThrows(IllegalArgumentException::class.java) { config.setEncryptedKey("", "rekey") }
        // A non-empty key with no new key is enough to mark the config as encrypted, while an
        // empty key is refused above.
        config.setEncryptedKey("key", null)
        assertTrue(config.isEncrypted)
        config.setPersistenceEnabled(false)
        // A negative capacity is refused even after persistence has been turned off.
        assertThrows(IllegalArgumentException::class.java) { config.setCapacity(-1) }
        // The private constructor is reached by reflection, and a config built this way reports no
        // encryption.
        val fromEngine = CloudDBZoneConfig::class.java
            .getDeclaredConstructor(String::class.java, Int::class.java, Int::class.java)
            .apply { isAccessible = true }.newInstance("Zone", 2, 1)
        assertFalse(fromEngine.isEncrypted)
    }
}
