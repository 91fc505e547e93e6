/*
 * Binds a SplashActivity's permission layout from a source view and sends clicks on the two
 * permission buttons to the activity's onClickView through debouncing listeners. Both button views
 * are kept in fields so unbind can detach their listeners; unbind may run only once.
 */
package kr.co.cytavo.daily.english.es.activity;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import kr.co.cytavo.daily.english.es.R;

public final class SplashActivity_ViewBinding implements Unbinder {
    public SplashActivity target;
    public View permission02View;
    public View permission03View;

    public SplashActivity_ViewBinding(final SplashActivity target, View source) {
        this.target = target;
        target._PermissionLayout = (LinearLayout) Utils.findRequiredViewAsType(source, R.id.permissionLayer, "field '_PermissionLayout'", LinearLayout.class);

        // Only permission_02 and permission_03 are wired; each click passes the clicked view to
        // onClickView, which tells the two apart by it.
        View permission02Button = Utils.findRequiredView(source, R.id.permission_02, "method 'onClickView'");
        this.permission02View = permission02Button;
        permission02Button.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View v) {
                target.onClickView(v);
            }
        });
        View permission03Button = Utils.findRequiredView(source, R.id.permission_03, "method 'onClickView'");
        this.permission03View = permission03Button;
        permission03Button.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View v) {
                target.onClickView(v);
            }
        });
    }

    @Override
    public void unbind() {
        if (target == null) {
            // Fails on a second call, because target is already null.
            throw new IllegalStateException("Bindings already cleared.");
        }
        target = null;
        // Removing the listeners releases the target they captured, which nulling the field above
        // does not do.
        permission02View.setOnClickListener(null);
        permission02View = null;
        permission03View.setOnClickListener(null);
        permission03View = null;
    }
}
