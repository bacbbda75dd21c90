/*
 * Drives BaseContentActivity under Robolectric through a minimal subclass and checks that the
 * layout type decides whether a toolbar with a title view is built, while the content layout is
 * inflated either way.
 */
package app.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import luxury.art.heart.camera.selfie.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseActivityTest {

    public static class Screen extends BaseContentActivity {
        /**
         * Static because Robolectric constructs the activity itself, so the layout type is set
         * here before each build.
         */
        static LayoutType type;

        @Override
        public LayoutType getLayoutType() {
            return type;
        }

        @Override
        public void initComponents() {
        }

        @Override
        public int getLayoutResId() {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        public void onContentReady() {
        }

        @Override
        public void onAfterContentReady() {
        }
    }

    private static Screen start(BaseActivity.LayoutType type) {
        Screen.type = type;
        // setup runs the activity through creation, start and resume, so the layout is in place on
        // return.
        return Robolectric.buildActivity(Screen.class).setup().get();
    }

    @Test
    public void layoutTypesPickTheirLayoutAndTheToolbarShowsTheTitle() {
        Screen navi = start(BaseActivity.LayoutType.NAVI);
        navi.setToolbarTitle("Album");
        assertEquals("Album", navi.titleView.getText().toString());
        // The stock list-item layout's text view must sit directly inside the activity's content
        // container.
        assertEquals(navi.contentContainer, navi.findViewById(android.R.id.text1).getParent());

        Screen none = start(BaseActivity.LayoutType.NONE);
        // With no toolbar layout, titleView stays null and the toolbar id is absent, yet the
        // content is still inflated.
        assertNull(none.titleView);
        assertNull(none.findViewById(R.id.toolbar));
        assertNotNull(none.findViewById(android.R.id.text1));
    }
}
