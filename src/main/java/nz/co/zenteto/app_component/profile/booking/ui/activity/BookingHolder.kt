/*
 * Common base type that lets BookingAdapter hold both kinds of row holder.
 */
package nz.co.zenteto.app_component.profile.booking.ui.activity

import android.view.View

import androidx.recyclerview.widget.RecyclerView

abstract class BookingHolder<T>(view: View) : RecyclerView.ViewHolder(view)
