/*
 * Configures the SplashActivity base by returning the splash layout to show,
 * BottomNavigationActivity as the class to start, and this activity as the context.
 */
package nz.co.bralazo;

import android.content.Context;

import nz.co.zenteto.app_component.navigation.BottomNavigationActivity;
import nz.co.zenteto.SplashActivity;
import nz.co.happycampers.R;

public class MainActivity extends SplashActivity {
    
    @Override
    protected Class getStartClass(){
        return BottomNavigationActivity.class;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.splash;
    }

    @Override
    protected Context getActivityContext() {
        return this;
    }
}
