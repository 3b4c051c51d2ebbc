package com.evrolio.android.discovery;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evrolio.android.AppTest;
import com.evrolio.android.R;
import com.evrolio.android.network.result.Service;
import com.evrolio.android.ui.activity.HomeActivity;
import com.evrolio.server.Catalog;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** What the browsing tests share: the home feed, list rows, typed searches. */
abstract class DiscoveryTest extends AppTest {

    /** HomeActivity with its home tab loaded from the server. */
    static HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.recycler_view);
        waitUntil("home feed", () -> list.getAdapter().getItemCount() > 5);
        return home;
    }

    /** The row at a position, scrolled into view. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        waitUntil("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The titles a ListView of services shows, top to bottom. */
    static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Service) {
                titles.add(((Service) item).getTitle());
            }
        }
        return titles;
    }

    /** Runs the action and waits until the list shows a new answer from the server. */
    static void reload(ListView list, Runnable action) {
        Object before = list.getAdapter().getItem(0);
        action.run();
        waitUntil("new results", () -> list.getAdapter().getItem(0) != before);
    }

    /** The titles of the services the server has on sale for these filters. */
    static List<String> onSale(Integer industryId, String keywords, String order, String channel, Integer recommend) {
        List<String> titles = new ArrayList<>();
        for (Catalog.Service s : server.catalog.search(1, industryId, keywords, order, channel, recommend)) {
            titles.add(s.title);
        }
        return titles;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Types into the search box and presses the keyboard's search key. */
    static void search(EditText box, String keyword) {
        box.setText(keyword);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** A service on sale in the first seed shop, published now. */
    static Catalog.Service addService(String title, int industryId, double price) {
        Catalog.Service s = server.catalog.addService(server.catalog.shops.values().iterator().next());
        s.title = title;
        s.slogan = title;
        s.content = title;
        s.price = price;
        s.channel = "online";
        s.industryId = industryId;
        s.regionId = 110100;
        s.thumb = "/files/seed/service1.png";
        return s;
    }
}
