/*
 * Shows a row of stories, each with a name and a round avatar loaded by Glide, and passes the
 * tapped story to the listener. onBindViewHolder sets the text and image through the holder and
 * stores the Story as the row view's tag. The holder's click handler reads the story back from
 * that tag.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.model.story.Story;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class StoryAdapter extends RecyclerView.Adapter<StoryAdapter.ViewHolder> {

    private final StoryAdapterListener listener;
    private List<Story> list;
    private FragmentActivity activity;

    public StoryAdapter(List<Story> list, StoryAdapterListener listener, FragmentActivity activity) {
        this.list = list;
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_story_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Story story = list.get(position);
        holder.setStory(story.getNome(), story.getUrlAvatar());
        // onClick finds the story through this tag, so the tag must be set on each bind to follow
        // recycled rows.
        holder.itemView.setTag(story);
    }

    @Override
    public int getItemCount() {
        // The list given to the constructor must be non-null; it is never replaced.
        return list.size();
    }

    public interface StoryAdapterListener {
        void onSelectStory(Story story);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nome;
        CircleImageView imagem;

        public ViewHolder(View v) {
            super(v);
            nome = (TextView) v.findViewById(R.id.name_story);
            imagem = (CircleImageView) v.findViewById(R.id.img_story);
            v.setOnClickListener(this);
        }

        public void setStory(String nomeStory, String urlAvatar) {
            nome.setText(nomeStory);
            // Loads the avatar URL asynchronously, with the load tied to the activity's lifecycle.
            Glide.with(activity).load(urlAvatar).into(imagem);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                Story story = (Story) v.getTag();
                listener.onSelectStory(story);
            }
        }
    }
}
