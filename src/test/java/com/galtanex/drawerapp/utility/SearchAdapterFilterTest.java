package com.galtanex.drawerapp.utility;

import android.app.Application;

import com.galtanex.drawerapp.entity.AppEntity;
import com.galtanex.drawerapp.entity.BaseEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class SearchAdapterFilterTest {

    /** Search runs over the loaded apps and contacts plus the actions, best match first. */
    @Test
    public void searchFindsAppsContactsAndActions() {
        Application app = TestData.start();
        TestData.CONTACTS.add(new Object[]{7L, "Carla Diaz"});
        DBUtil.insertUpdateApp(new AppEntity("Calculator", "com.example.calculator"));
        DBUtil.insertUpdateApp(new AppEntity("Camera", "com.example.camera"));
        EntityProviderUtil.getInstance(app).loadList();
        TestData.settle();

        List<BaseEntity> all = DBUtil.getEntities();
        all.addAll(ActionUtil.getInstance(app).getAvailableActionEntities());
        Search filter = new Search(all);

        assertEquals("Calculator", first(filter, "calc"));
        assertEquals("Camera", first(filter, "cmera"));
        assertEquals("Carla Diaz", first(filter, "carla"));
        assertEquals(app.getString(com.galtanex.drawerapp.R.string.title_call_logs), first(filter, "call l"));
        assertEquals(all.size(), filter.results("").size());
        assertFalse(TestData.names(filter.results("zzzz")).contains("Camera"));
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
            return (List<BaseEntity>) performFiltering(query).values;
        }
    }
}
