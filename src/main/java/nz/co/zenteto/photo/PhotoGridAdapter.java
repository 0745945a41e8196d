/*
 * Renders each FileSync in a grid cell as an image that Glide loads from the original file path,
 * with a check icon that shows its uploaded flag. Row views are recycled through a ViewHolder
 * stored in each view's tag.
 */
package nz.co.zenteto.photo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import java.util.List;

import nz.co.zenteto.DrawableRes;
import nz.co.zenteto.LayoutRes;
import nz.co.zenteto.ResourceIds;
import nz.co.zenteto.data_and_sync.entity.outbox.FileSync;

/**
 * Adapter class to show picked photos in a gridview
 *
 */
public class PhotoGridAdapter extends ArrayAdapter<FileSync> {

  /**
   * Holder for the row being bound right now; getView sets it before updateCheckState reads it, so
   * updateCheckState is only valid inside getView.
   */
  private ViewHolder viewHolder;
  private Context context;

  public PhotoGridAdapter(Context context, List<FileSync> imagePaths) {
    super(context, 0, imagePaths);
    this.context = context;
  }

  static class ViewHolder {
    ImageView imageView;
    ImageView checkView;
  }

  private void updateCheckState(boolean uploaded) {
    if (uploaded) {
      viewHolder.checkView
          .setImageDrawable(ContextCompat.getDrawable(this.context, DrawableRes.ic_check_circle));
    } else {
      viewHolder.checkView
          .setImageDrawable(ContextCompat.getDrawable(this.context, DrawableRes.ic_circle));
    }
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      convertView = LayoutInflater.from(getContext())
          .inflate(LayoutRes.row_grid_image, parent, false);

      viewHolder = new ViewHolder();
      viewHolder.imageView = (ImageView) convertView.findViewById(ResourceIds.ivImage);
      viewHolder.checkView = (ImageView) convertView.findViewById(ResourceIds.ivCheck);
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) convertView.getTag();
    }

    FileSync fs = getItem(position);
    Glide.with(context).load("file://" + fs.getFile().getOriginalPath()).into(viewHolder.imageView);
    updateCheckState(fs.isUploaded());
    return convertView;
  }
}
