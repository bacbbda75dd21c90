package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.util.MediaCatalog;
import luxury.art.heart.camera.selfie.R;

/**
 * Horizontal topic chips. The constructor puts the "all topics" entry first into the given list,
 * so the list's positions are the chips' positions. Choosing a topic passes the names of its
 * materials (from the catalogue); choosing the first entry passes none.
 */
public class MaterialTopicAdapter extends RecyclerView.Adapter<MaterialTopicAdapter.TopicHolder> {

    public FragmentActivity activity;
    public ArrayList<String> topics;
    public TopicListener listener;
    /**
     * 0 is the "all topics" entry, which starts selected.
     */
    public int selectedPosition = 0;

    /**
     * Changes the caller's list: the "all topics" entry goes in at index 0 and every topic moves
     * up by one. Passing the same list to a second adapter adds the entry twice.
     */
    public MaterialTopicAdapter(FragmentActivity activity, ArrayList<String> topics, TopicListener listener) {
        this.activity = activity;
        this.topics = topics;
        this.listener = listener;
        topics.add(0, activity.getString(R.string.shop_all_topics));
    }

    /** The position of the topic, or -1 when there is none of that name. */
    public int getTopicPosition(String topic) {
        // Indexes the shifted list, so a topic's position is one more than in the list as first
        // passed.
        return topics.indexOf(topic);
    }

    @Override
    public TopicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TopicHolder(LayoutInflater.from(activity).inflate(R.layout.item_shop_topic, parent, false));
    }

    @Override
    public void onBindViewHolder(TopicHolder holder, int position) {
        holder.name.setText(topics.get(position));
        holder.name.setBackgroundColor(ContextCompat.getColor(activity,
                position == selectedPosition ? R.color.shop_topic_selected : R.color.shop_topic));
        holder.itemView.setOnClickListener(v -> {
            int clicked = holder.getAdapterPosition();
            selectedPosition = clicked;
            // Whole list redrawn so the previous chip loses its highlight.
            notifyDataSetChanged();
            // Position 0 is the "all topics" entry, which has no materials of its own.
            if (clicked == 0) {
                listener.onAllTopicsSelected();
            } else {
                // Looks the topic's materials up in the catalogue by name at tap time.
                listener.onTopicSelected(MediaCatalog.materialCache.getMaterialsOfTopic(topics.get(clicked)), clicked);
            }
        });
    }

    @Override
    public int getItemCount() {
        return topics.size();
    }

    public interface TopicListener {
        void onAllTopicsSelected();

        void onTopicSelected(ArrayList<String> materialsOfTopic, int position);
    }

    public static class TopicHolder extends RecyclerView.ViewHolder {

        public TextView name;
        /** Shown over a topic that can't be chosen. */
        public View dimView;

        public TopicHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.txtShopTopic);
            dimView = itemView.findViewById(R.id.dimView);
        }
    }
}
