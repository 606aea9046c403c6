package common.customview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 *
 * A class like RecyclerView.ViewHolder
 * but provide a "tag" for any object associated.
 *
 */

public class TaggedViewHolder extends RecyclerView.ViewHolder {

  /**
   * A free slot for whatever the adapter attaches to this holder. This class never clears it.
   */
  public Object tag;

  public TaggedViewHolder(View itemView) {
    super(itemView);
  }


}
