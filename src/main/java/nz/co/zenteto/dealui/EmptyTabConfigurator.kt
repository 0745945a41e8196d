package nz.co.zenteto.dealui

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

// Leaves every tab as TabLayoutMediator created it
object EmptyTabConfigurator : TabLayoutMediator.TabConfigurationStrategy {
  /**
   * The body is empty; the mediator still adds one tab per page.
   */
  override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {}
}
