/*
 * Checks the committed R class against the resources Robolectric loads from the built APK. Every
 * static int field of each R nested class except styleable must either have no resource or resolve
 * to "package:type/field". The regex turns dots after the last slash into underscores, matching
 * R's field names. The final count requires more than 300 matches.
 */
package com.bm.zxjy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/** Every id of the committed R.java names its own resource in the APK that aapt built, or none. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void everyRIdNamesItsOwnResourceOrNone() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int found = 0;
        for (Class<?> type : R.class.getClasses()) {
            // styleable holds attribute index arrays and offsets, not resource ids, so it is
            // skipped.
            if (type.getSimpleName().equals("styleable")) {
                continue;
            }
            for (Field field : type.getFields()) {
                if (field.getType() != int.class || !Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                String name;
                try {
                    name = res.getResourceName(field.getInt(null));
                } catch (Resources.NotFoundException absent) {
                    continue;
                }
                assertEquals(R.class.getPackage().getName() + ":" + type.getSimpleName() + "/" + field.getName(),
                        name.replaceAll("\\.(?=[^/]*$)", "_"));
                found++;
            }
        }
        assertTrue("the APK holds the app's resources", found > 300);
    }
}
