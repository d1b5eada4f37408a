/*
 * A paged now-playing screen shows one card per MusicItem from the current MusicProvider in a
 * ViewPager. Swiping or the previous/next buttons move the pager, and onPageSelected then asks the
 * provider to play that index when audio is playing or a play is pending. Provider, positions and
 * shuffle state come from the host activity's data context and params in attach, or from the saved
 * Bundle after recreation, before initViews loads the list and wires listeners. Between onResume
 * and onPause, a ticker on the main looper refreshes button states, shuffle tint and the
 * play/pause icon every second. For the radio provider, a checkbox marks favorites, and in source
 * 2 the list is reloaded after a removal.
 */
package com.renrovel.cast.Controllers.music;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gw.swipeback.SwipeBackLayout;
import com.renrovel.cast.BLL.AnalyticsTracker;
import com.renrovel.cast.BLL.Music.MusicItem;
import com.renrovel.cast.BLL.Music.MusicProvider;
import com.renrovel.cast.BLL.Music.MusicProviderKeeper;
import com.renrovel.cast.BLL.Music.RadioMusicProvider;
import com.renrovel.cast.Controllers.Base.BaseController;
import com.renrovel.cast.Controllers.Base.ControllerListener;
import com.renrovel.cast.Controllers.HCApplication;
import com.renrovel.cast.Controllers.HCCoreAppActivity;
import com.renrovel.cast.android.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import objc.HWSettings.jni.HWSettings;

public class MusicPlayerPagerController extends BaseController implements ViewPager.OnPageChangeListener, MusicProvider.PlaylistListener {

    /**
     * These Bundle keys carry the four values that survive recreation; onSaveInstanceState writes
     * them and onCreateView reads them back.
     */
    private static final String KEY_SOURCE_POSITION = "SOURCE_POSITION_KEY";
    private static final String KEY_ITEM_POSITION = "ITEM_POSITION_KEY";
    private static final String KEY_NEED_TO_PLAY = "NEED_TO_PLAY_KEY";
    private static final String KEY_SHUFFLE_ENABLED = "SHUFFLE_ENABLED_KEY";

    /**
     * This action asks the listener to close the screen; it is sent by the back button, by a full
     * swipe-back, and when a reloaded favorites list is empty.
     */
    public static final String ACTION_DISMISS = "HCMusicPlayerPagerControllerAction_Dismiss";

    private ImageView backButtonIcon, shuffleIcon;

    private Button nextButton;
    private Button dismissButton;
    private Button shuffleButton;
    private Button previousButton;
    private Button playButton;
    private View rootView;
    private CheckBox favoriteCheckBox;
    private HWSettings settings;

    private ViewPager songPager;
    private List<MusicItem> songs;
    /**
     * onPageSelected reads this flag and clears it on every call, so it can affect at most one
     * page selection.
     */
    private boolean ignorePageChange = false;
    private boolean shuffleEnabled;
    /**
     * When set, the next onPageSelected starts playback even if the provider is idle; the
     * provider's change listener sets it, and every page selection clears it.
     */
    private boolean needToPlay = false;
    private SongPagerAdapter adapter;
    private PlaybackTicker progressTicker;
    /**
     * The handler is bound to the main looper, so ticker callbacks that touch views run on the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * itemPosition and sourcePosition are passed to loadItems; they come from params "position"
     * and "source" in attach, or from the Bundle.
     */
    private int itemPosition;
    private int sourcePosition;
    private MusicProviderKeeper musicProviderKeeper;
    private MusicProvider musicProvider;
    private AnalyticsTracker analytics;

    public MusicPlayerPagerController() {
        super();
        progressTicker = new PlaybackTicker();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        songs = null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = View.inflate(getContext(), R.layout.controller_hcmusic_player_pager, null);
        // After recreation, the provider is fetched again from the activity's data context and the
        // positions come from the Bundle; otherwise they must already have been set by attach.
        if (savedInstanceState != null) {
            musicProviderKeeper = (MusicProviderKeeper) ((HCCoreAppActivity) getActivity()).getDataContext().get("HCMusicProviderKeeperCommonKey");
            musicProvider = musicProviderKeeper.getCurrentProvider();
            sourcePosition = savedInstanceState.getInt(KEY_SOURCE_POSITION);
            itemPosition = savedInstanceState.getInt(KEY_ITEM_POSITION);
            needToPlay = savedInstanceState.getBoolean(KEY_NEED_TO_PLAY);
            shuffleEnabled = savedInstanceState.getBoolean(KEY_SHUFFLE_ENABLED);
        }
        if (rootView != null)
            initViews();
        return rootView;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_ITEM_POSITION, itemPosition);
        outState.putInt(KEY_SOURCE_POSITION, sourcePosition);
        outState.putBoolean(KEY_NEED_TO_PLAY, needToPlay);
        outState.putBoolean(KEY_SHUFFLE_ENABLED, shuffleEnabled);
    }

    private void initViews() {

        songPager = (ViewPager) rootView.findViewById(R.id.sound_list);
        backButtonIcon = (ImageView) rootView.findViewById(R.id.music_back_button_icon);
        shuffleButton = (Button) rootView.findViewById(R.id.music_shuffle_button);
        shuffleIcon = (ImageView) rootView.findViewById(R.id.music_shuffle_icon);
        favoriteCheckBox = (CheckBox) rootView.findViewById(R.id.music_favorite_checkbox);
        previousButton = (Button) rootView.findViewById(R.id.music_back_button);
        previousButton.setOnClickListener(view -> playPrevious());
        nextButton = (Button) rootView.findViewById(R.id.music_next_button);
        nextButton.setOnClickListener(view -> playNext());
        SwipeBackLayout swipeBackLayout = (SwipeBackLayout) rootView.findViewById(R.id.settings_swipeback_layout);
        swipeBackLayout.setSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {
            @Override
            public void onViewPositionChanged(View view, float fraction, float factor) {
                // A fraction of 1.0 means the view has been swiped fully off, so dismissal is sent
                // only at that point and partial swipes do nothing.
                if (fraction == 1.0f) {
                    MusicPlayerPagerController.this.sendAction(ACTION_DISMISS);
                }
            }

            @Override
            public void onViewSwipeFinished(View view, boolean ended) {
                //  Not used
            }
        });
        dismissButton = (Button) rootView.findViewById(R.id.button_back);
        dismissButton.setOnClickListener(view -> sendAction(ACTION_DISMISS));
        shuffleButton.setOnClickListener(view -> toggleShuffle());

        // Without a provider, the pager gets no adapter and no page listener, so paging and
        // playback wiring are skipped.
        if (musicProvider != null) {
            adapter = new SongPagerAdapter();
            songPager.setAdapter(adapter);
            // loadItems may return null; in that case the controls below are disabled until the
            // playlist listener delivers a list.
            songs = musicProvider.loadItems(sourcePosition, itemPosition);
            adapter.notifyDataSetChanged();
            // The pager starts on the provider's current index, not on itemPosition.
            songPager.setCurrentItem(musicProvider.getCurrentIndex());
            // With clipToPadding off and 400 px of right padding, the next card shows beside the
            // current one.
            songPager.setClipToPadding(false);
            songPager.setPadding(0, 80, 400, 0);
            songPager.setPageMargin(0);
            // The listener is registered after the initial setCurrentItem, so that first
            // positioning does not reach onPageSelected or call selectTrack.
            songPager.addOnPageChangeListener(this);
            if (songs == null) {
                if (nextButton != null) {
                    nextButton.setEnabled(false);
                }
                if (dismissButton != null) {
                    dismissButton.setEnabled(false);
                }
                if (playButton != null) {
                    playButton.setEnabled(false);
                }
            }
            // When the provider delivers the list later, the controls are re-enabled and the
            // adapter is set again so the pager rebuilds its pages from the new list.
            musicProvider.setPlaylistListener(songs -> {
                this.songs = songs;
                if (nextButton != null) {
                    nextButton.setEnabled(true);
                }
                if (dismissButton != null) {
                    dismissButton.setEnabled(true);
                }
                if (playButton != null) {
                    playButton.setEnabled(true);
                }
                songPager.setAdapter(adapter);
                updateControls();
            });

            // needToPlay is set before advancing so that the resulting onPageSelected plays the
            // new page. For example, with shuffle off on page 3 of 5, playNext moves to page 4 and
            // onPageSelected calls selectTrack(4).
            musicProvider.setChangeListener(() -> {
                needToPlay = true;
                playNext();
            });
        }
        playButton = (Button) rootView.findViewById(R.id.music_play_button);
        playButton.setOnClickListener(view -> playSelected());

        // For the radio provider, the favorite checkbox is shown, shuffle is hidden, and shuffle
        // is forced off for this screen.
        if (musicProvider != null && musicProvider.getKey() != null && musicProvider.getKey().equals("HCMusicProviderRadio")) {
            if (favoriteCheckBox != null)
                favoriteCheckBox.setVisibility(View.VISIBLE);
            if (shuffleIcon != null) {
                shuffleIcon.setVisibility(View.INVISIBLE);
                shuffleButton.setVisibility(View.INVISIBLE);
                shuffleEnabled = false;
            }
        }

        // Favorites are added and removed by the pager's current index, and the matching item's
        // active flag is updated to match.
        favoriteCheckBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                ((RadioMusicProvider) musicProvider).addFavorite(songPager.getCurrentItem());
                songs.get(songPager.getCurrentItem()).active = true;
            } else {
                ((RadioMusicProvider) musicProvider).removeFavorite(songPager.getCurrentItem());
                songs.get(songPager.getCurrentItem()).active = false;
                // In source 2, the list is reloaded from the provider after an unfavorite, and an
                // empty result closes the screen.
                if (sourcePosition == 2) {
                    songs = musicProvider.loadItems(sourcePosition, itemPosition);
                    if (songs.isEmpty()) {
                        sendAction(ACTION_DISMISS);
                    } else {
                        int oldItem = songPager.getCurrentItem();
                        adapter.notifyDataSetChanged();
                        songPager.setAdapter(adapter);
                        // For example, with three items left and old page 2, the pager moves to
                        // page 1; with a single item it goes to page 0.
                        if(songs.size() == 1) {
                            songPager.setCurrentItem(0);
                        } else {
                            songPager.setCurrentItem(oldItem - 1);
                        }
                        syncFavoriteCheckBox( 0);
                    }
                }
            }
        });
        // The checkbox starts in step with the first page shown.
        syncFavoriteCheckBox(songPager.getCurrentItem());
    }

    @Override
    public void attach(ControllerListener listener, HashMap<String, Object> map) {
        super.attach(listener, map);
        if (params != null) {
            analytics = (AnalyticsTracker) ((HCCoreAppActivity) listener).getDataContext().get("AnalyticsCommonDataContextKey");
            settings = (HWSettings) ((HCCoreAppActivity) listener).getDataContext().get("Settings");
            musicProviderKeeper = (MusicProviderKeeper) ((HCCoreAppActivity) listener).getDataContext().get("HCMusicProviderKeeperCommonKey");
            shuffleEnabled = settings.getBoolean("SettingsKeyPlayerShuffle");
            musicProvider = musicProviderKeeper.getCurrentProvider();
            if (params.containsKey("source"))
                sourcePosition = (int) params.get("source");
            this.itemPosition = (int) params.get("position");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is taken from the host activity, which must implement ControllerListener
        // for this cast to succeed.
        listener = (ControllerListener) getActivity();
        trackProvider();

        // A delay of 0 runs the first refresh at once; after that the ticker reposts itself every
        // 1000 ms.
        handler.postDelayed(progressTicker, 0);
        this.listener.onAction(HCCoreAppActivity.hideSettingsWheelAction);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the callbacks stops the self-reposting ticker, which would otherwise keep
        // updating views while the screen is paused.
        handler.removeCallbacks(progressTicker);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Moving to a page only switches the track when audio is already playing or a play is
        // pending; otherwise browsing just moves the card.
        if (!ignorePageChange) {
            if (musicProvider.isPlaying() || needToPlay) {
                musicProvider.selectTrack(position);
            }
        }
        ignorePageChange = false;
        needToPlay = false;
        syncFavoriteCheckBox(position);
    }

    /**
     * The checkbox is set from the item's active flag at the given index; the method does nothing
     * while songs is null.
     */
    private void syncFavoriteCheckBox(int position) {
        if (songs != null) {
            if (songs.get(position).active) {
                favoriteCheckBox.setChecked(true);
            } else {
                favoriteCheckBox.setChecked(false);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * The adapter counts from songs, so it is notified after the field is replaced.
     */
    @Override
    public void onPlaylistLoaded(List<MusicItem> songs) {
        this.songs = songs;
        adapter.notifyDataSetChanged();
    }

    // Refreshes the controls once a second while the controller is visible
    private class PlaybackTicker implements Runnable {

        @Override
        public void run() {
            updateControls();
            handler.postDelayed(progressTicker, 1000);

        }
    }

    public void playSelected() {
        musicProvider.selectTrack(songPager.getCurrentItem());
    }

    public void playNext() {
        int position;
        // In shuffle mode, the code draws a random index in [0, count) until it differs from the
        // provider's current index. The count > 1 guard keeps this loop from spinning forever on a
        // single item. For example, with count 4 and a random value of 0.6, the position is 2.
        if (shuffleEnabled && songPager.getAdapter().getCount() > 1) {
            do {
                position = (int) (Math.random() * (float) songPager.getAdapter().getCount());
            }
            while (position == musicProvider.getCurrentIndex());
        } else {
            // Without shuffle, the last page wraps to 0; otherwise the pager moves one page
            // forward.
            if (songPager.getCurrentItem() == songPager.getAdapter().getCount() - 1) {
                position = 0;
            } else {
                position = songPager.getCurrentItem() + 1;
            }
        }
        songPager.setCurrentItem(position, true);
    }

    public void playPrevious() {
        // From page 0, the pager wraps to the last page; for example, with 5 pages it goes to page
        // 4.
        int position = songPager.getCurrentItem() - 1 < 0 ? songPager.getAdapter().getCount() - 1 : songPager.getCurrentItem() - 1;
        songPager.setCurrentItem(position, true);
    }

    private void toggleShuffle() {
        // The setting is persisted so that attach restores the same shuffle state the next time.
        shuffleEnabled = !shuffleEnabled;
        settings.setBoolean("SettingsKeyPlayerShuffle", shuffleEnabled);
    }

    private void updateControls() {
        // The refresh is skipped unless this controller is found in the fragment manager under its
        // simple class name, so ticks arriving after removal do not touch views.
        if (getFragmentManager() == null || getFragmentManager().findFragmentByTag(this.getClass().getSimpleName()) == null)
            return;

        // With zero or one item, both buttons are disabled. Only the one-item case dims the arrow
        // images to half alpha, and the multi-item case restores full alpha.
        if (songs == null || songs.size() == 0) {
            nextButton.setEnabled(false);
            previousButton.setEnabled(false);
        } else if (songs.size() == 1) {
            nextButton.setEnabled(false);
            previousButton.setEnabled(false);
            rootView.findViewById(R.id.music_back_img).setAlpha(0.5f);
            rootView.findViewById(R.id.music_next_img).setAlpha(0.5f);
        } else {
            nextButton.setEnabled(true);
            previousButton.setEnabled(true);
            rootView.findViewById(R.id.music_back_img).setAlpha(1f);
            rootView.findViewById(R.id.music_next_img).setAlpha(1f);
        }
        if (!shuffleEnabled)
            shuffleIcon.setColorFilter(Color.GRAY);
        else
            shuffleIcon.clearColorFilter();
        // The image in backButtonIcon toggles between pause while the provider plays and a play
        // arrow otherwise.
        if (musicProvider != null && musicProvider.isPlaying()) {
            backButtonIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_white, null));
        } else {
            backButtonIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_arrow_white, null));
        }
    }

    /**
     * The adapter builds one page per song and reports 0 pages while songs is null.
     */
    public class SongPagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = View.inflate(getContext(), R.layout.view_music_song_element, null);
            ImageView artwork = (ImageView) view.findViewById(R.id.song_icon);
            TextView title = (TextView) view.findViewById(R.id.song_name);
            TextView artist = (TextView) view.findViewById(R.id.song_artist);
            title.setText(songs.get(position).title);
            artist.setText(songs.get(position).artist);
            // Artwork is chosen in order: the local file's embedded picture, then imageUrl loaded
            // by Picasso with fit and centerCrop, and otherwise the image is hidden.
            if (songs.get(position).file != null) {
                Bitmap bmp = loadArtwork(songs.get(position).file);
                artwork.setImageBitmap(bmp);
            } else if (songs.get(position).imageUrl != null && !songs.get(position).imageUrl.isEmpty()) {
                Picasso.with(getContext()).load(Uri.parse(songs.get(position).imageUrl)).fit().centerCrop().into(artwork);
            } else {
                artwork.setVisibility(View.INVISIBLE);
            }
            // Each page is given a fixed height of 600 px and centered in its parent.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 600);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            view.setLayoutParams(params);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return songs != null ? songs.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is keyed by its own View, which instantiateItem returns.
            return view == object;
        }
    }

    /**
     * The embedded picture is read with MediaMetadataRetriever; when the file is null or has no
     * embedded picture, the default music icon is decoded instead.
     */
    private Bitmap loadArtwork(File file) {
        if (file == null || file.getAbsolutePath() == null) {
            return BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_menu_music);
        } else {
            android.media.MediaMetadataRetriever mediaMetadataRetriever = new android.media.MediaMetadataRetriever();
            Bitmap returnBitmap = null;
            mediaMetadataRetriever.setDataSource(file.getAbsolutePath());
            byte[] data = mediaMetadataRetriever.getEmbeddedPicture();
            if (data == null) {
                returnBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_menu_music);
            } else {
                returnBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            }
            return returnBitmap;
        }
    }

    /**
     * The provider key is mapped to an analytics label, and unknown keys give an empty label.
     * analytics falls back to the application data context when attach did not set it.
     */
    private void trackProvider() {
        if (musicProvider != null) {
            String provider;
            switch (musicProvider.getKey()) {
                case "HCMusicProviderLocal":
                    provider = "music_provider_local";
                    break;
                case "HCMusicProviderSpotify":
                    provider = "music_provider_spotify";
                    break;
                case "HCMusicProviderRadio":
                    provider = "music_provider_radio";
                    break;
                default:
                    provider = "";
                    break;
            }
            if (analytics == null)
                analytics = (AnalyticsTracker) HCApplication.instance.getDataContext().get("AnalyticsCommonDataContextKey");

            analytics.trackMusicLaunch(provider);
        }
    }
}
