/*
 * Checks SearchAdapterFilter's matching over stored apps, a contact from the fake provider and the
 * actions from ActionUtil. The nested Search class calls performFiltering and returns its values
 * directly, so results are read synchronously. first takes the name of the top result.
 */
package com.galtanex.drawerapp.utility;

import android.Manifest;
import android.app.Application;
import android.text.style.StyleSpan;

import com.galtanex.drawerapp.entity.AppEntity;
import com.galtanex.drawerapp.entity.BaseEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchAdapterFilterTest {

    /** Search runs over the loaded apps and contacts plus the actions, best match first. */
    @Test
    public void searchFindsAppsContactsAndActions() {
        Application app = TestData.start();
        // Contacts are first read before the user allows it, and allowed afterwards.
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);
        // The contacts singleton is created while READ_CONTACTS is denied. The permission is
        // granted before loadList, and the contact is still expected in the results.
        ContactUtil.getInstance(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The contact row is added before loadList, so the provider returns it when the contacts
        // are loaded.
        TestData.CONTACTS.add(new Object[]{7L, "Carla Diaz"});
        DBUtil.insertUpdateApp(new AppEntity("Calculator", "com.example.calculator"));
        DBUtil.insertUpdateApp(new AppEntity("Camera", "com.example.camera"));
        EntityProviderUtil.getInstance(app).loadList();
        TestData.settle();

        List<BaseEntity> all = DBUtil.getEntities();
        all.addAll(ActionUtil.getInstance(app).getAvailableActionEntities());
        Search filter = new Search(all);

        // "calc" is a prefix, "cmera" misses one letter, and "call l" runs across a space. Each is
        // expected to rank its target first.
        assertEquals("Calculator", first(filter, "calc"));
        assertEquals("Camera", first(filter, "cmera"));
        assertEquals("Carla Diaz", first(filter, "carla"));
        assertEquals(app.getString(com.galtanex.drawerapp.R.string.title_call_logs), first(filter, "call l"));
        // An empty query is expected to return every entity given to the filter.
        assertEquals(all.size(), filter.results("").size());
        assertFalse(filter.isProcessing());
        // "zzzz" may still return results, but Camera must not be one of them.
        assertFalse(TestData.names(filter.results("zzzz")).contains("Camera"));

        // A stray first letter matches nothing: no letter before the "c" is painted as a match.
        AppEntity mine = new AppEntity("My calculator", "com.example.mine");
        new Search(Collections.<BaseEntity>singletonList(mine)).results("lcalc");
        // The first three characters, "My ", must carry no StyleSpan.
        assertEquals(0, mine.getSearchMatchedString().getSpans(0, 3, StyleSpan.class).length);
    }

    private static String first(Search filter, String query) {
        return filter.results(query).get(0).getName();
    }

    /** Reads the results as the adapters' publishResults do. */
    private static class Search extends SearchAdapterFilter {
        Search(List<BaseEntity> list) {
            super(list);
        }

        @SuppressWarnings("unchecked")
        List<BaseEntity> results(String query) {
            // Reads the values of the filter result as a list of entities, as the adapters do.
            return (List<BaseEntity>) performFiltering(query).values;
        }
    }
}
