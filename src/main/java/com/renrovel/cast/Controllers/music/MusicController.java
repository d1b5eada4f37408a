/*
 * Drives one horizontal list through several music navigation levels: a provider picker, a
 * provider's category list, and the item list for a chosen category. From there it asks the host
 * activity to open the player. The state field records the current level. Most navigation events
 * set it and then call refresh, which installs a new adapter, header text, back-button visibility
 * and swipe mode for that level. currentProvider is set when a source is picked and is read by
 * every level below the picker, so refresh must not reach those levels before it is set. Spotify
 * results arrive through the PlaybackListener callbacks, which set the state and redraw. A
 * lock-screen view covers the list while a load or login is pending.
 */
package com.renrovel.cast.Controllers.music;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;
import com.gw.swipeback.SwipeBackLayout;
import com.renrovel.cast.BLL.Music.LocalMusicProvider;
import com.renrovel.cast.BLL.Music.MusicItem;
import com.renrovel.cast.BLL.Music.MusicProvider;
import com.renrovel.cast.BLL.Music.MusicProviderKeeper;
import com.renrovel.cast.BLL.Music.SpotifyMusicProvider;
import com.renrovel.cast.BLL.Route.RouteKeeper;
import com.renrovel.cast.Controllers.Base.BaseController;
import com.renrovel.cast.Controllers.Base.ControllerListener;
import com.renrovel.cast.Controllers.HCApplication;
import com.renrovel.cast.Controllers.HCCoreAppActivity;
import com.renrovel.cast.View.Music.AlbumAdapter;
import com.renrovel.cast.View.Music.CategoryAdapter;
import com.renrovel.cast.View.Music.SourceAdapter;
import com.renrovel.cast.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as click listener for the source, category and album adapters and as the Spotify provider's
 * listener, so every level's events come back to this one object.
 */
public class MusicController extends BaseController implements SpotifyMusicProvider.PlaybackListener, AlbumAdapter.OnAlbumClickListener, CategoryAdapter.OnCategoryClickListener, SourceAdapter.OnSourceClickListener {
    /**
     * Sent with a params map holding "provider" and "position", plus "source" for Spotify and
     * radio.
     */
    public static final String ACTION_SHOW_PLAYER = "HCMusicControllerAction_ShowPlayer";
    public static final String ACTION_SHOW_CATEGORY = "HCMusicControllerAction_ShowCategory";
    /**
     * Null until onCreateView assigns it; kept across recreation under STATE_KEY.
     */
    private MusicControllerState state;
    private static final String STATE_KEY = "HCMUSIC_CONTROLLER_STATE_KEY";
    /**
     * These PROVIDER_ values are what onSourceSelected expects under KEY_MUSIC_PROVIDER. They
     * differ from the keys such as "HCMusicProviderSpotify" used with providerKeeper and getKey().
     */
    public static final String PROVIDER_SPOTIFY = "HCMusicController_Spotify";
    public static final String PROVIDER_LOCAL = "HCMusicController_Local";
    public static final String PROVIDER_RADIO = "HCMusicController_Radio";
    public static final String KEY_MUSIC_PROVIDER = "HCMusicControllerKey_MusicProvider";
    private RecyclerView providerList;
    private DisplayMetrics displayMetrics;
    private TextView categoryText;
    private View rootView;
    private View backLayout;
    private Button backButton;
    private SwipeBackLayout swipeBackLayout;
    private View lockScreenView;

    /**
     * Provider whose categories or items are on screen; set by onSourceSelected, or taken from the
     * keeper when something is already playing.
     */
    private MusicProvider currentProvider = null;
    /**
     * Shared keeper read from the application data context in attach, or lazily in
     * onSourceSelected.
     */
    private MusicProviderKeeper providerKeeper = null;


    /**
     * For Spotify, Artists, Albums and Playlists match category positions 0, 1 and 2. For radio
     * the same values stand for the first, second and favourites lists.
     */
    private enum MusicControllerState {
        HCMusicControllerStateProvider,
        HCMusicControllerStateSources,
        HCMusicControllerStateAlbums,
        HCMusicControllerStateArtists,
        HCMusicControllerStatePlaylists
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps state, currentProvider and providerKeeper across
        // configuration changes, while onCreateView rebuilds the views each time.
        this.setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Stays null unless this is a fresh start. The list then has no adapter until onResume's
        // refresh installs one.
        SourceAdapter sourceAdapter = null;
        rootView = View.inflate(this.getContext(), R.layout.controller_hcmusic, null);

        providerList = (RecyclerView) rootView.findViewById(R.id.mucis_source_list);


        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext(), LinearLayoutManager.HORIZONTAL, false);
        providerList.setLayoutManager(layoutManager);

        // If the keeper's provider is already playing, the player reopens at once. For Spotify,
        // selected category 0, 1 or 2 restores Artists, Albums or Playlists, so that level is the
        // one redrawn on return; for example, category 1 gives Albums.
        if (providerKeeper != null && providerKeeper.getCurrentProvider() != null && providerKeeper.getCurrentProvider().isPlaying()) {
            currentProvider = providerKeeper.getCurrentProvider();

            if (currentProvider.getKey().equals("HCMusicProviderSpotify")) {
                if (currentProvider.getSelectedCategory() == 0) {
                    state = MusicControllerState.HCMusicControllerStateArtists;
                } else if (currentProvider.getSelectedCategory() == 1) {
                    state = MusicControllerState.HCMusicControllerStateAlbums;
                } else if (currentProvider.getSelectedCategory() == 2) {
                    state = MusicControllerState.HCMusicControllerStatePlaylists;
                }
            }
            // showPlayer runs before the back layout and header views are looked up; it uses only
            // providerKeeper and state.
            this.showPlayer(providerKeeper.getCurrentProvider());
        } else if (savedInstanceState != null) {
            state = (MusicControllerState) savedInstanceState.get(STATE_KEY);
        }

        displayMetrics = new DisplayMetrics();
        // Screen metrics are read once here and handed to every adapter created in refresh.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        backLayout = rootView.findViewById(R.id.button_back_layout);

        // With null params and no saved state, the picker level is chosen. This also overrides the
        // state set by the playing branch above when both are null.
        if (params == null && savedInstanceState == null) {
            state = MusicControllerState.HCMusicControllerStateProvider;

            if (backLayout != null) {
                backLayout.setVisibility(View.INVISIBLE);
            }
            sourceAdapter = new SourceAdapter(this.getContext(), displayMetrics, this);
        }


        categoryText = (TextView) rootView.findViewById(R.id.tv_app_category);
        categoryText.setText(R.string.controller_header_music);

        providerList.setAdapter(sourceAdapter);
        // Each onCreateView builds a new RecyclerView, so the decoration is added once per list.
        providerList.addItemDecoration(new SpacingDecoration());
        // Snaps scrolled items to the start edge of the list.
        GravitySnapHelper snapHelper = new GravitySnapHelper(Gravity.START, false);
        snapHelper.attachToRecyclerView(providerList);

        backButton = (Button) rootView.findViewById(R.id.button_back);
        backButton.setOnClickListener(v -> goBack());

        swipeBackLayout = (SwipeBackLayout) rootView.findViewById(R.id.settings_swipeback_layout);
        // refresh later switches this between 0 on the picker and 1 on deeper levels.
        swipeBackLayout.setDirectionMode(0);
        swipeBackLayout.setSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {
            @Override
            public void onViewSwipeFinished(View view, boolean b) {

            }

            @Override
            public void onViewPositionChanged(View view, float v, float mScrollPercent) {
                // A position value of 1 is taken as a finished swipe. goBack is posted to the
                // handler so it runs after this drag callback returns.
                if (v == 1) {
                    handler.post(backRunnable);
                }
            }
        });

        this.lockScreenView = rootView.findViewById(R.id.lockScreen);

        return rootView;
    }

    @Override
    public void attach(ControllerListener newListener, HashMap<String, Object> params) {
        super.attach(newListener, params);

        // The cast assumes the data context stores a MusicProviderKeeper under this key.
        providerKeeper = (MusicProviderKeeper) HCApplication.instance.getDataContext().get("HCMusicProviderKeeperCommonKey");

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The enum is Serializable, so it goes into the bundle directly; it is null if never
        // assigned.
        outState.putSerializable(STATE_KEY, state);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the list for the current state on every resume.
        this.refresh(-1);
    }

    /**
     * Moves one level up: Sources goes to the picker, and Albums, Artists or Playlists go to
     * Sources. At the picker nothing changes. A redraw follows in every case. Leaving Sources
     * sends ACTION_MUSIC_SUBSCREEN_CLOSED only when the route keeper has no current route, which
     * requires listener to be an HCCoreAppActivity.
     */
    private void goBack() {
        if (state != MusicControllerState.HCMusicControllerStateProvider) {
            if (state == MusicControllerState.HCMusicControllerStateSources) {
                state = MusicControllerState.HCMusicControllerStateProvider;
                if(!((RouteKeeper)((HCCoreAppActivity)listener).getDataContext().get("CommonDataContextKeyRouteKeeper")).hasCurrentRoute()) {
                    listener.onAction(HCCoreAppActivity.ACTION_MUSIC_SUBSCREEN_CLOSED);
                }
            } else if (state == MusicControllerState.HCMusicControllerStateAlbums ||
                    state == MusicControllerState.HCMusicControllerStateArtists ||
                    (state == MusicControllerState.HCMusicControllerStatePlaylists && currentProvider.getKey().equals("HCMusicProviderSpotify"))) {
                state = MusicControllerState.HCMusicControllerStateSources;
            } else if (state == MusicControllerState.HCMusicControllerStatePlaylists && currentProvider.getKey().equals("HCMusicProviderRadio")) {
                state = MusicControllerState.HCMusicControllerStateSources;
            }
        }

        this.refresh(-1);
    }

    /**
     * Does nothing before onCreateView sets rootView. Each call makes a new adapter rather than
     * updating the old one. Hiding the lock screen first means any pending-load overlay clears
     * whenever the list is redrawn.
     */
    private void refresh(int loadedCategory) {
        if (rootView != null) {
            this.hideLockScreen();
            //load data and present it
            if (state == MusicControllerState.HCMusicControllerStateProvider) {
                if (backLayout != null) {
                    backLayout.setVisibility(View.INVISIBLE);
                }
                categoryText.setText(R.string.controller_header_music);
                SourceAdapter adapter = new SourceAdapter(this.getContext(), displayMetrics, this);

                providerList.setAdapter(adapter);
                adapter.notifyDataSetChanged();

            } else if (state == MusicControllerState.HCMusicControllerStateSources) {
                // Every non-picker level reports ACTION_MUSIC_SUBSCREEN_SHOWN on each redraw.
                listener.onAction(HCCoreAppActivity.ACTION_MUSIC_SUBSCREEN_SHOWN);

                if (backLayout != null) {
                    backLayout.setVisibility(View.VISIBLE);
                }
                categoryText.setText(currentProvider.getSourceName().toUpperCase());

                // Positions in this list are the positions onCategorySelected receives. Providers
                // other than Spotify and radio get only the first two entries.
                List<String> categories = new ArrayList<>();
                categories.add(currentProvider.getFirstCategoryName());
                categories.add(currentProvider.getSecondCategoryName());
                if (currentProvider.getKey().equals("HCMusicProviderSpotify") || currentProvider.getKey().equals("HCMusicProviderRadio")) {
                    categories.add(currentProvider.getFavoritesName());
                }
                RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> adapter = new CategoryAdapter(this.getContext(), displayMetrics, categories, this);

                providerList.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else if (state == MusicControllerState.HCMusicControllerStateAlbums) {
                listener.onAction(HCCoreAppActivity.ACTION_MUSIC_SUBSCREEN_SHOWN);

                if (backLayout != null) {
                    backLayout.setVisibility(View.VISIBLE);
                }
                // Each list level pairs its items with a header: secondary items with the second
                // category name here, primary items with the first, and tertiary items with the
                // favourites name. onAlbumSelected derives the source index by matching the header
                // text, so these pairs must stay aligned.
                RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> adapter = new AlbumAdapter(this.getContext(), displayMetrics, currentProvider.getSecondaryItems(), this);

                categoryText.setText(currentProvider.getSecondCategoryName().toUpperCase());
                providerList.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else if (state == MusicControllerState.HCMusicControllerStateArtists) {
                listener.onAction(HCCoreAppActivity.ACTION_MUSIC_SUBSCREEN_SHOWN);
                if (backLayout != null) {
                    backLayout.setVisibility(View.VISIBLE);
                }
                RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> adapter = new AlbumAdapter(this.getContext(), displayMetrics, currentProvider.getPrimaryItems(), this);

                categoryText.setText(currentProvider.getFirstCategoryName().toUpperCase());
                providerList.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else if (state == MusicControllerState.HCMusicControllerStatePlaylists && currentProvider.getKey().equals("HCMusicProviderRadio")) {
                // Go back to the sources list
                goBack();
                // The radio favourites level is never drawn as a list. goBack moves to Sources and
                // redraws, including the swipe mode, so returning skips a second update.
                return;

            } else if (state == MusicControllerState.HCMusicControllerStatePlaylists) {
                listener.onAction(HCCoreAppActivity.ACTION_MUSIC_SUBSCREEN_SHOWN);
                if (backLayout != null) {
                    backLayout.setVisibility(View.VISIBLE);
                }
                categoryText.setText(currentProvider.getFavoritesName().toUpperCase());
                RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> adapter = new AlbumAdapter(this.getContext(), displayMetrics, currentProvider.getTertiaryItems(), this);

                providerList.setAdapter(adapter);
                adapter.notifyDataSetChanged();

            }

            // Back-swipe is set to 0 only on the picker, where goBack has nowhere to go.
            if (state == MusicControllerState.HCMusicControllerStateProvider) {
                swipeBackLayout.setDirectionMode(0);
            } else {
                swipeBackLayout.setDirectionMode(1);
            }
        }
    }

    /**
     * Posted from the swipe listener.
     */
    private Runnable backRunnable = () -> goBack();
    private static final Handler handler = new Handler();

    /**
     * Handles a tap in the provider picker. The KEY_MUSIC_PROVIDER value picks the branch; null
     * params or an unknown value does nothing.
     */
    @Override
    public void onSourceSelected(HashMap<String, Object> params) {
        if (providerKeeper == null) {
            providerKeeper = (MusicProviderKeeper) HCApplication.instance.getDataContext().get("HCMusicProviderKeeperCommonKey");
        }

        if (params != null) {
            //show player view with suitable data
            if (PROVIDER_LOCAL.equals(params.get(KEY_MUSIC_PROVIDER))) {
                this.hideLockScreen();
                currentProvider = providerKeeper.getProvider("HCMusicProviderLocal");
                // A loaded local provider skips the category level and opens the player directly,
                // or shows a toast if it has no secondary items. If it is not loaded yet, the lock
                // screen is shown and a load listener reposts this same call on the main looper,
                // so the check runs again once loading ends.
                if (((LocalMusicProvider) currentProvider).isLoaded()) {
                    if (currentProvider.getSecondaryItems().isEmpty()) {
                        Toast.makeText(getActivity(), R.string.android_music_error_no_files, Toast.LENGTH_SHORT).show();
                    } else {
                        showPlayer(currentProvider);
                    }
                } else {
                    this.showLockScreen();
                    ((LocalMusicProvider) currentProvider).setLoadListener(() -> new Handler(Looper.getMainLooper())
                        .post(() -> onSourceSelected(params)));
                }
            } else if (PROVIDER_RADIO.equals(params.get(KEY_MUSIC_PROVIDER))) {
                // Radio needs the network, then shows its category list at once.
                if (!HCApplication.instance.isNetworkAvailable()) {
                    Toast.makeText(getActivity(), R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
                } else {
                    state = MusicControllerState.HCMusicControllerStateSources;
                    currentProvider = providerKeeper.getProvider("HCMusicProviderRadio");
                    this.refresh(-1);

                }
            } else if (PROVIDER_SPOTIFY.equals(params.get(KEY_MUSIC_PROVIDER))) {
                // Spotify needs the network. Login is asynchronous, and onReady moves to the
                // category list when it completes.
                if (!HCApplication.instance.isNetworkAvailable()) {
                    Toast.makeText(getActivity(), R.string.toast_message_music_spotify_downloading, Toast.LENGTH_SHORT).show();
                } else {
                    currentProvider = providerKeeper.getProvider("HCMusicProviderSpotify");
                    ((SpotifyMusicProvider) currentProvider).setListener(this);
                    ((SpotifyMusicProvider) currentProvider).login(getActivity());
                }
            }
        }
    }

    /**
     * If the keeper's current provider is not this one, the keeper is switched and all providers
     * are paused before opening. For Spotify, position is the selected index and source is 1 for
     * Albums, 0 for Artists, and 2 otherwise; for example, Albums with index 3 gives source 1,
     * position 3. Radio passes its selected category as source. Other providers open at position
     * 0. Nothing is sent when the controller has no activity.
     */
    private void showPlayer(MusicProvider provider) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("provider", provider);
        if (providerKeeper.getCurrentProvider() == null || providerKeeper.getCurrentProvider() != provider) {
            providerKeeper.setCurrentSource(provider.getKey());
            providerKeeper.pauseAll();
        }
        if(provider.getKey().equals("HCMusicProviderSpotify")){
            params.put("position", provider.getSelectedIndex());
            if (state == MusicControllerState.HCMusicControllerStateAlbums) {
                params.put("source", new Integer(1));
            } else if (state == MusicControllerState.HCMusicControllerStateArtists) {
                params.put("source", new Integer(0));
            } else {
                params.put("source", new Integer(2));
            }
        }else if(provider.getKey().equals("HCMusicProviderRadio")){
            params.put("source", provider.getSelectedCategory());
            params.put("position", provider.getSelectedIndex());
            if (state == MusicControllerState.HCMusicControllerStateAlbums) {

            }
        } else {
            params.put("position", new Integer(0));
        }
        if(getActivity() != null){
            ((ControllerListener)this.getActivity()).onActionWithData(ACTION_SHOW_PLAYER, params);
        }
    }

    /**
     * The lock screen goes up first. Spotify branches start asynchronous loads whose callbacks
     * redraw and so clear it. Spotify positions of 2 or more all map to Playlists. Radio positions
     * 0 and 1 redraw at once. Position 2 loads favourites synchronously with loadItems(2, 0), then
     * opens the player if the list has items, or hides the overlay and shows a toast if it is
     * empty.
     */
    @Override
    public void onCategorySelected(int position) {
        this.showLockScreen();
        if (this.currentProvider != null) {
            if (currentProvider.getKey().equals("HCMusicProviderSpotify")) {
                if (position == 0) {
                    state = MusicControllerState.HCMusicControllerStateArtists;
                    ((SpotifyMusicProvider) currentProvider).loadFollowedArtists();
                } else if (position == 1) {
                    state = MusicControllerState.HCMusicControllerStateAlbums;
                    ((SpotifyMusicProvider) currentProvider).loadSavedAlbums(0);
                } else {
                    state = MusicControllerState.HCMusicControllerStatePlaylists;
                    ((SpotifyMusicProvider) currentProvider).loadPlaylists(0);

                }
            } else if (currentProvider.getKey().equals("HCMusicProviderRadio")) {
                if (position == 0) {
                    state = MusicControllerState.HCMusicControllerStateArtists;
                    this.refresh(position);
                } else if (position == 1) {
                    state = MusicControllerState.HCMusicControllerStateAlbums;
                    this.refresh(position);
                } else {
                    state = MusicControllerState.HCMusicControllerStatePlaylists;
                    List<MusicItem> items = currentProvider.loadItems(position, 0);
                    if (!items.isEmpty()) {
                        showPlayer(currentProvider);
                    } else {
                        this.lockScreenView.setVisibility(View.INVISIBLE);
                        Toast.makeText(this.getContext(), R.string.toast_message_radio_favorite_list_empty, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * The keeper switch matches the one in showPlayer. The source index comes from comparing the
     * header text with the upper-cased category names; for example, a header equal to the second
     * name gives 1. For Spotify, a header matching none leaves "source" out. Radio falls back to
     * 2. Only the Spotify path raises the lock screen.
     */
    @Override
    public void onAlbumSelected(int position) {
        if (providerKeeper.getCurrentProvider() == null || providerKeeper.getCurrentProvider() != currentProvider) {
            providerKeeper.setCurrentSource(currentProvider.getKey());
            providerKeeper.pauseAll();
        }
        if (currentProvider.getKey().equals("HCMusicProviderSpotify")) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("provider", currentProvider);

            if (categoryText.getText().equals(currentProvider.getFirstCategoryName().toUpperCase())) {
                params.put("source", new Integer(0));
            } else if (categoryText.getText().equals(currentProvider.getSecondCategoryName().toUpperCase())) {
                params.put("source", new Integer(1));
            } else if (categoryText.getText().equals(currentProvider.getFavoritesName().toUpperCase())) {
                params.put("source", new Integer(2));
            }

            params.put("position", new Integer(position));
            showLockScreen();
            listener.onActionWithData(ACTION_SHOW_PLAYER, params);
        } else if (currentProvider.getKey().equals("HCMusicProviderRadio")) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("provider", currentProvider);

            if (categoryText.getText().equals(currentProvider.getFirstCategoryName().toUpperCase())) {
                params.put("source", new Integer(0));
            } else if (categoryText.getText().equals(currentProvider.getSecondCategoryName().toUpperCase())) {
                params.put("source", new Integer(1));
            } else {
                params.put("source", new Integer(2));
            }

            params.put("position", new Integer(position));

            listener.onActionWithData(ACTION_SHOW_PLAYER, params);
        }
    }

    /**
     * Redraws for whatever state onCategorySelected set, unless the position is -1.
     */
    @Override
    public void onItemsLoaded(int categoryPosition, List<MusicItem> items) {
        if (categoryPosition != -1) {
            this.refresh(1);
        }
    }

    /**
     * These two callbacks set the state themselves before redrawing, so the list shown follows the
     * load that finished.
     */
    @Override
    public void onArtistsLoaded() {
        this.state = MusicControllerState.HCMusicControllerStateArtists;
        this.refresh(0);
    }

    @Override
    public void onPlaylistsLoaded() {
        this.state = MusicControllerState.HCMusicControllerStatePlaylists;
        this.refresh(0);
    }

    @Override
    public void onPlaybackStopped() {

    }

    /**
     * Spotify login finished: show its category list.
     */
    @Override
    public void onReady() {
        this.state = MusicControllerState.HCMusicControllerStateSources;
        this.refresh(-1);
    }

    @Override
    public void onSpotifyLoggedOut() {
        Log.e("", "");
    }

    @Override
    public void onSpotifyLoginFailed(int i) {
        Log.e("", "");
    }

    @Override
    public void onSpotifyTemporaryError() {
        Log.e("", "");
    }

    @Override
    public void onSpotifyConnectionMessage(String message) {
        Log.e("", "");
    }

    @Override
    public void onPremiumRequired() {
        // A short toast is all this callback does.
        this.showPremiumMessage();
    }

    private void showPremiumMessage() {
        Toast.makeText(this.getContext(), R.string.toast_message_music_spotify_premium, Toast.LENGTH_SHORT).show();
    }

    /**
     * Gives every item 34dp on the left and 40dp on top, and the last item 34dp on the right, so
     * both ends of the list have equal margins. At density 2.0 that is 68px, 80px and 68px.
     * Display metrics are read from the activity on each call, so the controller must be attached
     * while the list lays out.
     */
    public class SpacingDecoration extends RecyclerView.ItemDecoration {

        public SpacingDecoration() {
            super();
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            float displayDensity = metrics.density;

            double displayWidth = metrics.widthPixels;

            outRect.left = (int) (34 * displayDensity);
            outRect.top = (int) (40 * displayDensity);

            // Extra right margin after the last item
            if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
                outRect.right = (int) (34 * displayDensity);
            }
        }
    }

    /**
     * Both lock-screen helpers require onCreateView to have set lockScreenView. GONE also removes
     * the view from layout.
     */
    private void showLockScreen(){
        lockScreenView.setVisibility(View.VISIBLE);
    }

    private void hideLockScreen(){
        lockScreenView.setVisibility(View.GONE);
    }
}
