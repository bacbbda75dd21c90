/*
 * Adds a second setup stage to BaseActivity. After the base onCreate has set the shell layout and
 * found contentContainer, the subclass layout is inflated into that container, and then the two
 * ready hooks run in order.
 */
package app.base;

import android.os.Bundle;

public abstract class BaseContentActivity extends BaseActivity {

    public abstract int getLayoutResId();

    public abstract void onContentReady();

    public abstract void onAfterContentReady();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preInit();
        inflateContent();
        onContentReady();
        onAfterContentReady();
    }

    public void preInit() {

    }

    public final void inflateContent() {
        // A non-null root makes inflate attach the layout to contentContainer.
        getLayoutInflater().inflate(getLayoutResId(), contentContainer);
    }

}
