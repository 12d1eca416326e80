/*
 * Shows four videos in a vertically paged RecyclerView, one per page, and plays the clip on the
 * current page. createContentView inflates the layout, builds the list, and only then registers
 * page callbacks on the layout manager, since those callbacks reach into recyclerView. The
 * callbacks go to playVideo and stopVideo. Both look up an item's child views by id each time
 * instead of keeping holder references, so they act on whatever item sits at the given child index
 * when they are called.
 */
package com.telralor.stamp.ui.financefragment;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.telralor.stamp.R;
import com.telralor.stamp.framework.FragmentRoot;
import com.telralor.stamp.framework.TitleBar;

public class AllWeiBoFragment extends FragmentRoot {
    private static final String TAG = "ViewPagerActivity";
    private VideoAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Kept as a field because setupPageListener registers its callbacks on this same instance
     * after initRecycler creates it.
     */
    private ViewPagerLayoutManager layoutManager;
    private View rootView;

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_all_wei_bo, container, false);
        // The TitleBar gets an empty title, no background and no side buttons, and no reference to
        // it is kept.
        setupTitleBar();
        initRecycler();
        // Must follow initRecycler, because it dereferences layoutManager, which is null until
        // then.
        setupPageListener();
        return rootView;
    }

    private void setupTitleBar() {
        TitleBar titleBar = new TitleBar(this.getActivity());
        titleBar.setTitle("");
        titleBar.hideBackgrounds();
        titleBar.setLeftIconVisible(false);
        titleBar.setRightVisible(false);
    }

    private void initRecycler() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);
        layoutManager = new ViewPagerLayoutManager(this.getActivity(), OrientationHelper.VERTICAL);
        adapter = new VideoAdapter();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void setupPageListener() {
        layoutManager.setPageListener(new FinanceCallback() {

            @Override
            public void onInit() {
                // Child index 0 is the first attached item view. It is null before the first
                // layout, and then no click handler is set.
                View itemView = recyclerView.getChildAt(0);
                if (itemView != null) {
                    final ImageView iv_unExsit = (ImageView) itemView.findViewById(R.id.iv_unExsit);
                    iv_unExsit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Hides the overlay and starts playback in the item at child 0;
                            // playVideo hides the same view again.
                            iv_unExsit.setVisibility(View.GONE);
                            iv_unExsit.setSelected(false);
                            playVideo(0);
                        }
                    });
                }
            }

            @Override
            public void onStateChanged(boolean isInitFind, int pos) {
                // Maps isInitFind to child index 0 and otherwise to 1. The callback's pos is not
                // read, so the stopped view is chosen by position among attached children, not by
                // adapter position.
                int realPos = isInitFind ? 0 : 1;
                stopVideo(realPos);
            }

            @Override
            public void onItemChanged(int pos, boolean isStop) {
                // Plays the item at child index 0 whatever pos and isStop are.
                playVideo(0);
            }
        });
    }

    /**
     * Starts the VideoView in the child at index 0; the pos argument is not read. Needs at least
     * one attached child, since getChildAt(0) returns null otherwise.
     */
    private void playVideo(final int pos) {
        View itemView = recyclerView.getChildAt(0);
        final VideoView videoView = (VideoView) itemView.findViewById(R.id.video_view);
        final ImageView playButton = (ImageView) itemView.findViewById(R.id.img_play);
        ImageView iv_unExsit = (ImageView) itemView.findViewById(R.id.iv_unExsit);
        iv_unExsit.setVisibility(View.GONE);
        final ImageView thumbView = (ImageView) itemView.findViewById(R.id.img_thumb);
        RelativeLayout rootLayout = (RelativeLayout) itemView.findViewById(R.id.root_view);

        // A one-element array lets the anonymous listener store the MediaPlayer it receives,
        // because a local captured by an inner class must be final.
        final MediaPlayer[] mediaPlayers = new MediaPlayer[1];
        videoView.start();
        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // On an info event the player is set to loop and the thumbnail fades out over 200
                // ms. Returning false leaves the event unhandled.
                mediaPlayers[0] = mp;
                mp.setLooping(true);
                thumbView.animate().alpha(0).setDuration(200).start();
                return false;
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
            }
        });
        // Toggles on the VideoView's own isPlaying state. Pausing fades the play icon in (alpha
        // 1), and resuming fades it out (alpha 0).
        playButton.setOnClickListener(new View.OnClickListener() {
            boolean playing = true;

            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    playButton.animate().alpha(1).start();
                    videoView.pause();
                    playing = false;
                } else {
                    playButton.animate().alpha(0).start();
                    videoView.start();
                    playing = true;
                }
            }
        });
    }

    /**
     * Stops playback and releases the player of the child at index pos, shows the thumbnail again
     * and hides the play icon. pos is an index among attached children, so it must be below
     * getChildCount().
     */
    private void stopVideo(int pos) {
        View itemView = recyclerView.getChildAt(pos);
        VideoView videoView = (VideoView) itemView.findViewById(R.id.video_view);
        ImageView thumbView = (ImageView) itemView.findViewById(R.id.img_thumb);
        ImageView playBtnView = (ImageView) itemView.findViewById(R.id.img_play);

        videoView.stopPlayback();
        thumbView.animate().alpha(1).start();
        playBtnView.animate().alpha(0).start();
    }


    class VideoAdapter extends RecyclerView.Adapter {
        /**
         * Indexed by adapter position in bindVideo. getItemCount returns 4 to match these four
         * entries, so both must change together.
         */
        private String[] videoUrls = {
                "http://media.example/public/attachment/201805/100651/201805181532123423.mp4",
                "http://media.example/public/attachment/201803/100651/201803151735198462.mp4",
                "http://media.example/public/attachment/201803/100651/201803150923220770.mp4",
                "http://media.example/public/attachment/201803/100651/201803150922255785.mp4"};

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindVideo((VideoViewHolder) holder, position);
        }

        public VideoAdapter() {

        }

        public VideoViewHolder inflateHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_pager, parent, false);
            VideoViewHolder videoViewHolder = new VideoViewHolder(view);
            return videoViewHolder;
        }

        public void bindVideo(VideoViewHolder holder, int pos) {
            // Only the video path is bound. On a recycled holder, the thumbnail and play icon keep
            // whatever alpha an earlier stopVideo or playVideo left on them.
            holder.videoView.setVideoPath(videoUrls[pos]);
        }

        @Override
        public int getItemCount() {
            return 4;
        }

        /**
         * Looks up the item's child views once, when the holder is created.
         */
        public class VideoViewHolder extends RecyclerView.ViewHolder {
            VideoView videoView;
            ImageView thumbView;
            ImageView playButton;
            RelativeLayout rootLayout;

            public VideoViewHolder(View itemView) {
                super(itemView);
                thumbView = (ImageView) itemView.findViewById(R.id.img_thumb);
                videoView = (VideoView) itemView.findViewById(R.id.video_view);
                playButton = (ImageView) itemView.findViewById(R.id.img_play);
                rootLayout = (RelativeLayout) itemView.findViewById(R.id.root_view);
            }
        }
    }

    @Override
    public void onFragmentEvent(int eventCode) {

    }
}
