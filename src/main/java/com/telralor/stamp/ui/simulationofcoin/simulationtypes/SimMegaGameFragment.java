/*
 * Shows a card stack that the user swipes away, built from a list of RightModel entries given at
 * construction. initRecycler gives the RecyclerView a SlideAdapter and wires a SlideTouchCallback,
 * an ItemTouchHelper and a SlideLayoutManager around it, with the adapter and the callback sharing
 * the same rightModels list. bindCallbacks must run after initRecycler, because it sets the swipe
 * listener on the callback that initRecycler creates. Each card shows its entry's title over the
 * entry's image.
 */
package com.telralor.stamp.ui.simulationofcoin.simulationtypes;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telralor.stamp.R;
import com.telralor.stamp.framework.FragmentRoot;
import com.telralor.stamp.framework.TitleBar;
import com.telralor.stamp.ui.bean.RightModel;
import com.telralor.stamp.ui.component.SlideLayoutManager;
import com.telralor.stamp.ui.component.SlideListener;
import com.telralor.stamp.ui.component.SlideTouchCallback;
import com.telralor.stamp.util.ImageHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 超级游戏界面
 */
public class SimMegaGameFragment extends FragmentRoot {

    private View rootView;
    private ItemTouchHelper touchHelper;
    private SlideLayoutManager layoutManager;
    private SlideTouchCallback callback;
    private SlideAdapter adapter;
    private String header = "";
    private String title = "";
    /**
     * Read by both the adapter and the touch callback; with the no-argument constructor it is an
     * empty list, so the stack starts with no cards.
     */
    private List<RightModel> rightModels = null;

    public SimMegaGameFragment() {
        this.rightModels = new ArrayList<>();
    }

    /**
     * Keeps the caller's list itself, not a copy, and the adapter reads that same list.
     */
    public SimMegaGameFragment(String header, String title, List<RightModel> rightModels) {
        this.header = header;
        this.title = title;
        this.rightModels = rightModels;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container,
                                     @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_sim_mega_game, container, false);

        // The title comes from the constructor; the no-argument form leaves it empty.
        initTitleBar(title);
        initRecycler();
        bindCallbacks();

        return rootView;
    }

    private void initTitleBar(String string) {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle(string);
        titleBar.showBackButton();
        titleBar.setRightVisible(true);
        titleBar.setRightButton("收藏", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    private void initRecycler() {
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        adapter = new SlideAdapter();
        // The adapter is set before the callback is built, because the callback is handed
        // recyclerView.getAdapter().
        recyclerView.setAdapter(adapter);

        loadMockData();

        // The callback gets the same rightModels list the adapter reads, so both see one set of
        // cards.
        callback = new SlideTouchCallback<RightModel>(recyclerView.getAdapter(), rightModels);
        touchHelper = new ItemTouchHelper(callback);
        // The layout manager takes the touch helper, so the helper has to exist first.
        layoutManager = new SlideLayoutManager(recyclerView, touchHelper);
        touchHelper.attachToRecyclerView(recyclerView);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void bindCallbacks() {
        callback.setSwipeListener(new SlideListener() {
            @Override
            public void onSwiping(RecyclerView.ViewHolder viewHolder, float ratio, int direction) {

            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, Object slideModel, int direction) {
                viewHolder.getAdapterPosition();
            }

            @Override
            public void onSwipedAll() {
                loadMockData();
            }
        });
    }

    private void loadMockData() {
        int[] imgs = new int[]{
                R.drawable.first_customer_icon,
                R.drawable.first_customer_icon,
                R.drawable.first_customer_icon,
                R.drawable.first_customer_icon,
                R.drawable.first_customer_icon,
                R.drawable.first_customer_icon,

        };
        String[] titles = new String[]{
                "Acknowledging",
                "Belief",
                "Confidence",
                "Dreaming",
                "Happiness",
                "Confidence"
        };
        String[] says = new String[]{
                "Do one thing at a time, and do well.",
                "Keep on going never give up.",
                "Whatever is worth doing is worth doing well.",
                "I can because i think i can.",
                "Jack of all trades and master of none.",
                "Keep on going never give up.",
                "Whatever is worth doing is worth doing well."
        };

        int[] userImgs = new int[]{
                R.drawable.welcome_nav_1,
                R.drawable.welcome_nav_2,
                R.drawable.welcome_nav_3,
                R.drawable.welcome_nav_4,
                R.drawable.welcome_nav_4,
                R.drawable.welcome_nav_3,
        };
    }

    @Override
    public void onFragmentEvent(int event) {

    }

    /**
     * Shows one card per entry in rightModels.
     */
    class SlideAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because createHolder only ever makes SlideViewHolder instances.
            bindHolder((SlideViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            // The card count follows rightModels, so an empty list shows no cards.
            return rightModels.size();
        }

        public SlideViewHolder createHolder(ViewGroup par, int type) {
            // Inflated against the parent for its layout parameters without being attached to it.
            View convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_slide, par, false);
            return new SlideViewHolder(convertView);
        }

        public void bindHolder(SlideViewHolder holder, int position) {
            // Fills only the title and the background image from the model at this position.
            RightModel slideModel = rightModels.get(position);
            holder.titleText.setText(slideModel.title);
            ImageHelper.displayImage2(slideModel.image, holder.background, true);
        }

        /**
         * Looks up the card's views once, when the holder is created, so binding only sets their
         * contents.
         */
        public class SlideViewHolder extends RecyclerView.ViewHolder {

            ImageView background;
            ImageView avatar;
            TextView titleText;
            TextView sayText;

            public SlideViewHolder(View itemView) {
                super(itemView);
                background = (ImageView) itemView.findViewById(R.id.img_bg);
                avatar = (ImageView) itemView.findViewById(R.id.img_user);
                titleText = (TextView) itemView.findViewById(R.id.tv_title);
                sayText = (TextView) itemView.findViewById(R.id.tv_user_say);
            }
        }
    }
}
