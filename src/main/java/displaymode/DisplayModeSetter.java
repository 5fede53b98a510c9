/*
 * A Runnable that sets the preferred display mode id on the window that
 * SwappyDisplayManager.access$100 yields for the given display manager.
 */
package displaymode;

import android.view.Window;
import android.view.WindowManager;

import com.google.androidgamesdk.SwappyDisplayManager;

public final class DisplayModeSetter implements Runnable
{
    public final SwappyDisplayManager displayManager;
    public final int modeId;
    
    public DisplayModeSetter(final SwappyDisplayManager displayManager, final int modeId) {
        this.displayManager = displayManager;
        this.modeId = modeId;
    }
    
    @Override
    public final void run() {
        final Window window = SwappyDisplayManager.access$100(this.displayManager).getWindow();
        // Setting preferredDisplayModeId on these params has no effect until they are written back
        // with setAttributes.
        final WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.preferredDisplayModeId = this.modeId;
        window.setAttributes(attributes);
    }
}
