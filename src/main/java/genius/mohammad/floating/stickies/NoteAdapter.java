/*
 * Lists every stored note as a card, sorted by note id, and reads straight from the app's note
 * map. Tapping a card opens EditNoteActivity. A long press turns the card into a floating window
 * at the card's screen position, then closes the list. The close icon deletes the note from both
 * the list and the map. mData is a separate sorted copy of the map, so refresh must be called
 * again before changes made elsewhere show up.
 */
package genius.mohammad.floating.stickies;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

import org.json.JSONObject;

public class NoteAdapter extends RecyclerView.Adapter<NoteAdapter.ViewHolder> {
    /**
     * Holds the sorted notes in display order. Adapter positions index this list, not note ids.
     */
    private ArrayList<JSONObject> mData;
    private MainActivity mContext;

    public NoteAdapter(MainActivity context) {
        mContext=context;
        refresh();
    }

    public void refresh(){
        // Rebuilds the list without calling notifyDataSetChanged, so a caller that refreshes after
        // the first bind must also notify.
        mData=new ArrayList<>();
        for (Map.Entry<Integer, JSONObject> entry : FloatingStickiesApp.getInstance().getData().entrySet()) {
            mData.add(entry.getValue());
        }
        // Sort notes by id
        Collections.sort(mData, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject o1, JSONObject o2) {
                // A note with no "id" key sorts as id 0.
                return Integer.valueOf(o1.optInt("id")).compareTo(o2.optInt("id"));
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_note, parent, false);
        // All rows share one view type.
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder,int position) {
        JSONObject data=mData.get(position);
        final int id=data.optInt("id");
        holder.text.setText(data.optString("text"));
        holder.title.setText(data.optString("title"));
        int[] colors= FloatingStickiesApp.getColorsForID(id);
        holder.banner.setBackgroundResource(colors[0]);
        holder.text.setBackgroundResource(colors[1]);
        holder.text.setTextColor(colors[2]);
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, EditNoteActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("skipShow", true);
                // Marks the activity so the note opens for editing, matching the skipShow extra
                // sent in the intent.
                mContext.skipShow=true;
                mContext.startActivity(intent);
            }
        });
        holder.root.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int[] loc=new int[2];
                mContext.skipShow=false;
                // The card's position on screen becomes the floating window's starting position.
                holder.root.getLocationInWindow(loc);
                Logger.d("window data: "+loc[0]+", "+loc[1]+", "+holder.root.getWidth()+", "+holder.root.getHeight());
                // Suppresses FloatingSticky's show animation, so the window appears right where
                // the card was.
                FloatingSticky.overrideShowAnimation=true;
                // The status bar height is subtracted from y before the call. Width and height
                // each grow by 5dp, so a 200 by 300 px card at density 2 is passed as 210 by 310.
                FloatingStickiesApp.getInstance().showNote(id, loc[0], loc[1]-FloatingStickiesApp.getInstance().getStatusBarHeight(), holder.root.getWidth()+ FloatingStickiesApp.getInstance().pxFromDp(5), holder.root.getHeight()+ FloatingStickiesApp.getInstance().pxFromDp(5));
                mContext.finish();
                mContext.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                return true;
            }
        });
        holder.close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time because the position bound earlier goes stale
                // after other rows are removed.
                removeNote(holder.getAdapterPosition(), id);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView text;
        public TextView title;
        public View banner;
        public View close;
        public View root;
        public ViewHolder(View itemView) {
            super(itemView);
            text= itemView.findViewById(R.id.text);
            title= itemView.findViewById(R.id.title);
            banner=itemView.findViewById(R.id.titlebar);
            close=itemView.findViewById(R.id.closeIV);
            root=itemView.findViewById(R.id.window);
        }
    }

    public void addNote(){
        // The new note is appended at the end without re-sorting. At the note limit there is none.
        JSONObject note = FloatingStickiesApp.getInstance().addNewNoteNonFloating();
        if (note == null)
            return;
        mData.add(note);
        notifyItemInserted(mData.size()-1);
    }

    public void removeNote(int position, int id) {
        Logger.d("removing "+position+", id = "+id);
        // getAdapterPosition returns -1 for a holder that is no longer bound. That case, or a
        // negative id, returns without touching the list or the stored note.
        if(position<0||id<0)
            return;
        // The row is removed from the list before the note is deleted from the app data.
        mData.remove(position);
        FloatingStickiesApp.getInstance().deleteNote(id);
        notifyItemRemoved(position);
    }
}
