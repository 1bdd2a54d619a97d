/*
 * Tests the native ad adapters that splice ads into a wrapped list, and the NativeAdManager behind
 * them that turns a list config into ad positions. The adapter tests load ads from the StubServer
 * and poll until three ads join the twenty items. The manager tests skip the network: they apply a
 * config directly, seed pendingAds, report a visible range and then read adsByPosition. The retry
 * test moves the looper clock forward to measure the delays between failed loads.
 */
package com.nornera.android.ads.nativeads.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.AdType;
import com.nornera.android.ads.R;
import com.nornera.android.ads.core.AdRequestExecutor;
import com.nornera.android.ads.core.AuthenticationHolder;
import com.nornera.android.ads.nativeads.AdAdapterItemView;
import com.nornera.android.ads.nativeads.NativeListConfig;
import com.nornera.android.ads.private_.AdLoadRequest;
import com.nornera.android.ads.private_.AdsSdkState;
import com.nornera.android.ads.private_.BaseAdapterDataSource;
import com.nornera.android.ads.private_.NativeAdData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * The stand-in ad server answers each native ad request with the config: immediately, initial
 * position 2, items interval 5, ads count limit 3. So 20 items get ads at 2, 8 and 14.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeAdAdaptersTest
{
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;
    /**
     * JUnit builds a new test instance for each test, so setUp fills this list with exactly "item
     * 0" to "item 19" every time.
     */
    private final List<String> items = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(null).pointSettingsHere();
        AuthenticationHolder.initialize(context, "ads-key");
        AdsSdkState.setUp(context);
        for (int i = 0; i < 20; i++) {
            items.add("item " + i);
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listAdapterShowsAdsAtConfiguredSlots() throws Exception {
        ListView listView = new ListView(context);
        NativeAdListAdapter adapter = new NativeAdListAdapter(context,
                new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items), R.layout.ads_native_ad);
        listView.setAdapter(adapter);
        adapter.loadAds(new AdRequest());
        // Ads arrive through posted results, so the count is polled; 23 is the 20 items plus the
        // three ads.
        waitForCount(adapter.getCount(), 23, adapter, null);

        listView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                         View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        // A 5000-pixel height lays out all 23 rows, so child index equals adapter position in the
        // loop below.
        listView.layout(0, 0, 480, 5000);
        for (int position = 0; position < 23; position++) {
            boolean ad = position == 2 || position == 8 || position == 14;
            // The number of ads above the row; for example, position 9 has the ads at 2 and 8
            // above it, so it shows item 7.
            int shift = position < 2 ? 0 : position < 8 ? 1 : position < 14 ? 2 : 3;
            assertEquals(ad ? 1 : 0, adapter.getItemViewType(position));
            // Ad rows have no underlying item, so getItem returns null for them.
            assertEquals(ad ? null : "item " + (position - shift), adapter.getItem(position));
            assertTrue(adapter.isEnabled(position));
            View row = listView.getChildAt(position);
            assertEquals(ad, row instanceof AdAdapterItemView);
            assertTrue(((TextView) (ad ? row.findViewById(R.id.ads_native_title) : row)).getText().toString()
                               .startsWith(ad ? "Ad ad-" : "item "));
        }
        assertEquals(6, server.received("/ads/request").size());
        // Recorded as the query, then a line with the body.
        JSONObject sent = new JSONObject(server.received("/ads/request").get(0).split("\n")[1]);
        assertEquals(7, sent.getInt("route"));
        assertTrue(sent.getBoolean("native_list_config"));
        adapter.destroy();
    }

    @Test
    public void recyclerAdapterNotifiesEachInsertedAd() throws Exception {
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        Items wrapped = new Items();
        NativeAdRecyclerAdapter adapter = new NativeAdRecyclerAdapter(context, wrapped, R.layout.ads_native_ad);
        final List<Integer> inserted = new ArrayList<Integer>();
        final List<String> changed = new ArrayList<String>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver()
        {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted.add(positionStart);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                changed.add(positionStart + "+" + itemCount);
            }
        });
        recyclerView.setAdapter(adapter);
        adapter.loadAds(new AdRequest());
        waitForCount(adapter.getItemCount(), 23, null, adapter);

        assertEquals(3, inserted.size());
        // Each ad is announced as its own insertion at its final position.
        assertTrue(inserted.contains(2) && inserted.contains(8) && inserted.contains(14));
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                             View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 480, 5000);
        View ad = recyclerView.findViewHolderForAdapterPosition(8).itemView;
        assertTrue(((TextView) ad.findViewById(R.id.ads_native_title)).getText().toString().startsWith("Ad ad-"));
        // Position 9 follows the ads at 2 and 8, so it holds item 7; the last row, 22, holds item
        // 19.
        assertEquals("item 7", ((TextView) recyclerView.findViewHolderForAdapterPosition(9).itemView).getText());
        assertEquals("item 19", ((TextView) recyclerView.findViewHolderForAdapterPosition(22).itemView).getText());

        // Items 5 to 9 stand at 6 to 11, around the ad at 8.
        wrapped.notifyItemRangeChanged(5, 5);
        // Item 5 sits at 6 and item 9 at 11, and the ad at 8 lies between them, so the change is
        // forwarded as one range of six rows.
        assertEquals("[6+6]", changed.toString());
        adapter.destroy();
    }

    @Test
    public void invalidLayoutOrClickAreaIsRefusedAtConstruction() {
        // simple_list_item_1 has no ads_native_title; the title is a TextView, not an AdAdapterItemView.
        assertThrows(IllegalArgumentException.class, () -> new NativeAdListAdapter(context,
                new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items),
                android.R.layout.simple_list_item_1));
        assertThrows(IllegalArgumentException.class, () -> new NativeAdRecyclerAdapter(context, new Items(),
                R.layout.ads_native_ad, R.id.ads_native_title));
    }

    @Test
    public void slotsFollowInitialPositionAndInterval() throws Exception {
        // The item count bounds the ads: 20 items with slots 3, 8, 13, 18, 23 hold 5; a sixth waits.
        NativeAdManager manager = placeAds("{exhibition_type:immediately,initial_position:3,items_interval:4}", 6);
        // Each slot is the interval plus one past the last: 3, 8, 13, 18, 23. By the last slot the
        // list has 25 rows, so a sixth slot at 28 would fall past the end.
        assertEquals("[3, 8, 13, 18, 23]", keys(manager));
        assertEquals(1, manager.pendingAds.size());
        // Row 24 has the five ads above it, so it maps back to item 19. Item 7 moves down past the
        // ads at 3 and 8, landing at 9.
        assertEquals(19, manager.toOriginalPosition(24));
        assertEquals(9, manager.getAdjustedPosition(7));
    }

    @Test
    public void initialPositionZeroFallsBackToIntervalAndCountLimitHolds() throws Exception {
        NativeAdManager manager = placeAds(
                "{exhibition_type:immediately,initial_position:0,items_interval:4,ads_count_limit:2}", 4);
        // With initial position 0, the first slot is taken from the interval, 4, and the next is
        // 9. The limit of 2 stops there, giving 20 + 2 = 22 rows.
        assertEquals("[4, 9]", keys(manager));
        assertEquals(22, manager.getCount());
        // Slot 14 in the middle of the visible range lies past the limit.
        manager.updateVisibleRange(12, 16);
        // Placement runs on the main looper, so it is idled before the keys are read again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[4, 9]", keys(manager));
    }

    @Test
    public void invalidConfigPlacesAndRequestsNothing() throws Exception {
        // In turn: no exhibition_type, a negative initial position, a zero interval, a negative
        // count limit.
        for (String config : new String[] {"{initial_position:1,items_interval:4}",
                "{exhibition_type:immediately,initial_position:-1,items_interval:4}",
                "{exhibition_type:immediately,items_interval:0}",
                "{exhibition_type:immediately,items_interval:4,ads_count_limit:-1}"}) {
            NativeAdManager manager = placeAds(config, 2);
            manager.loadAds(new AdRequest());
            // The config string is the failure message, so a failure names the case.
            assertEquals(config, 0, manager.pendingRequests);
            assertEquals(config, "[]", keys(manager));
        }
    }

    @Test
    public void timedOutRequestIsRetriedSixTimesWithGrowingDelays() throws Exception {
        // Every request fails at once; the loader below takes each failure for a timeout.
        System.clearProperty("nornera.ads.url");
        NativeAdManager manager = new NativeAdManager(context, new BaseAdapterDataSource(
                new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items)),
                R.layout.ads_native_ad, NativeAdManager.NO_CLICK_AREA, null);
        manager.loadAds(new AdRequest());
        final List<Long> tries = new ArrayList<Long>();
        manager.pendingRequests++;
        // The loader is started by hand, so the pending count is raised above to match it. Every
        // failure is recorded with its time, then passed on as TIMEOUT so that the retry path runs
        // whatever the real error was.
        AdRequestExecutor.execute(manager.new AdLoader(context, new AdLoadRequest(AdType.NATIVE_LARGE, new AdRequest(), 7))
        {
            @Override
            public void onLoadFailed(AdError error) {
                tries.add(SystemClock.uptimeMillis());
                super.onLoadFailed(AdError.TIMEOUT);
            }
        });

        List<Long> delays = new ArrayList<Long>();
        for (int count = 1; count <= 8; count++) {
            // Each try is waited for in real time for up to 2 s; once one fails to come, the loop
            // ends.
            for (long end = System.currentTimeMillis() + 2000; tries.size() < count && System.currentTimeMillis() < end; ) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            if (tries.size() < count) {
                break;
            }
            if (count > 1) {
                // SystemClock follows the Robolectric looper clock, so each gap equals the time
                // idleFor moved it.
                delays.add(tries.get(count - 1) - tries.get(count - 2));
            }
            // Moving the clock by count² seconds reaches the next retry, whose delay is count² ×
            // 1000 ms: 1 s after the first try, 4 s after the second, and so on. Six delays mean a
            // first try plus six retries; a seventh retry would add a seventh delay and fail the
            // assertion.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(count * count));
        }
        assertEquals("[1000, 4000, 9000, 16000, 25000, 36000]", delays.toString());
    }

    /** A manager over the 20 items with the config applied and the ads given to it while rows 0 to 23 show. */
    private NativeAdManager placeAds(String config, int ads) throws Exception {
        NativeAdManager manager = new NativeAdManager(context, new BaseAdapterDataSource(
                new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items)),
                R.layout.ads_native_ad, NativeAdManager.NO_CLICK_AREA, null);
        manager.onConfigReceived(new NativeListConfig(new JSONObject(config)));
        for (int i = 0; i < ads; i++) {
            manager.pendingAds.add(new NativeAdData(new JSONObject().put("id", "a" + i).put("type", "native_large_list")));
        }
        // Rows 0 to 23 cover every slot these configs can reach in 20 items.
        manager.updateVisibleRange(0, 23);
        // Ads are placed from the main looper, so it is idled before the manager is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return manager;
    }

    /**
     * Lists the positions of adsByPosition in index order, formatted like [3, 8], so tests compare
     * all slots as one string.
     */
    private static String keys(NativeAdManager manager) {
        List<Integer> keys = new ArrayList<Integer>();
        for (int i = 0; i < manager.adsByPosition.size(); i++) {
            keys.add(manager.adsByPosition.keyAt(i));
        }
        return keys.toString();
    }

    /** Runs the main looper until the adapter holds the count, for at most 10 s. */
    private static void waitForCount(int count, int expected, NativeAdListAdapter list, NativeAdRecyclerAdapter recycler)
            throws InterruptedException {
        // count is only the first reading. Each pass re-reads it from whichever adapter was
        // passed, so the recycler is read when list is null.
        for (long end = System.currentTimeMillis() + 10000; count < expected && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            count = list != null ? list.getCount() : recycler.getItemCount();
        }
        assertEquals(expected, count);
    }

    /** The 20 items, each shown in a TextView. */
    private class Items extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // A bare TextView row, so the test can cast itemView and read the item text directly.
            return new RecyclerView.ViewHolder(new TextView(parent.getContext())) { };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
