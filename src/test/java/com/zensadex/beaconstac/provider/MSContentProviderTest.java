/*
 * Drives MSContentProvider through the ContentResolver at URIs under the authority named by
 * R.string.provider. It checks the header and event paths together: the maxheader query, events
 * filtered by header, and events deleted with their header. It also checks inserts, lookups by id
 * and deletes on the place path, and that an unknown path gives null and 0.
 */
package com.zensadex.beaconstac.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import com.obbelia.R;
import com.zensadex.beaconstac.SdkTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MSContentProviderTest {

    private ContentResolver resolver;
    private Uri base;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.resetSingletons();
        Context context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
        base = MSContentProvider.getContentUri(context.getString(R.string.provider));
    }

    @Test
    public void servesHeadersEventsAndMaxHeader() {
        ContentValues header = new ContentValues();
        header.put("platform", "android");
        header.put("created", 1000L);
        // The same values are inserted twice with only created changed, giving two header rows.
        resolver.insert(uri("header/"), header);
        header.put("created", 2000L);
        resolver.insert(uri("header/"), header);

        Cursor max = resolver.query(uri("maxheader/"), null, null, null, null);
        max.moveToFirst();
        // maxheader returns one row with max 2 and created 2000, both values of the second header
        // inserted.
        assertEquals(2, max.getInt(max.getColumnIndex("max")));
        assertEquals(2000L, max.getLong(max.getColumnIndex("created")));
        max.close();

        ContentValues event = new ContentValues();
        event.put("eventType", "beaconEnter");
        // Links the event to header 2, the one deleted below.
        event.put("headerId", 2);
        resolver.insert(uri("event/"), event);
        Cursor events = resolver.query(uri("event/"), null, "headerId=?", new String[]{"2"}, null);
        assertEquals(1, events.getCount());
        events.close();

        // Deleting a header removes its events through the foreign key.
        assertEquals(1, resolver.delete(uri("header/"), "_id=?", new String[]{"2"}));
        Cursor left = resolver.query(uri("event/"), null, null, null, null);
        assertEquals(0, left.getCount());
        left.close();
    }

    @Test
    public void servesPlaces() {
        ContentValues place = new ContentValues();
        // An explicit _id lets the lookup address this place as place/11/.
        place.put("_id", 11);
        place.put("name", "Store");
        place.put("latitude", 40.7);
        place.put("longitude", -74.0);
        place.put("radius", 150.0);
        place.put("address", "1 Main St");
        resolver.insert(uri("place/"), place);

        Cursor c = resolver.query(uri("place/11/"), null, null, null, null);
        c.moveToFirst();
        assertEquals("Store", c.getString(c.getColumnIndex("name")));
        c.close();
        // A delete with no selection removes every place, here the single row.
        assertEquals(1, resolver.delete(uri("place/"), null, null));
    }

    @Test
    public void unknownPathIsRefused() {
        // An unknown path neither inserts nor deletes, and the test expects no exception.
        assertNull(resolver.insert(uri("rules/"), new ContentValues()));
        assertEquals(0, resolver.delete(uri("rules/"), null, null));
    }

    private Uri uri(String path) {
        // The path is appended already encoded, trailing slash included.
        return base.buildUpon().appendEncodedPath(path).build();
    }
}
