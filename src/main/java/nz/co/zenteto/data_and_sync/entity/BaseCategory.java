/*
 * A category that can be parceled and exposes an integer id.
 */
package nz.co.zenteto.data_and_sync.entity;

import android.os.Parcelable;

public interface BaseCategory extends Parcelable {

	public int getCategoryId();

}
