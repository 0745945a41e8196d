/*
 * A Markwon plugin that colors links with the app's secondary color, resolved through the given
 * panel's context, and sets the theme's block margin to 15.
 */
package nz.co.zenteto.app_component.profile.booking.ui

import androidx.core.content.ContextCompat
import com.takeiteasy.materialexpansionpanel.panel.MaterialExpansionPanelView
import io.noties.markwon.AbstractMarkwonPlugin
import io.noties.markwon.core.MarkwonTheme
import nz.co.zenteto.ColorRes

class ThemePlugin(private val view: MaterialExpansionPanelView) : AbstractMarkwonPlugin() {
     override fun configureTheme(builder: MarkwonTheme.Builder) {
         super.configureTheme(builder)
         val context = view.context!!
         builder.linkColor(ContextCompat.getColor(context, ColorRes.secondaryColor))
         builder.blockMargin(15)
     }
 }
