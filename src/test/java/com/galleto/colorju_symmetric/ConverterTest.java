/*
 * Checks that the converter screen turns each SVG in its source folder into a .crv file. Each path
 * in the SVG becomes one line of the file: its stroke width, a colon, and its path data. The test
 * writes one SVG and one text file, switches the game to the converter screen, and reads the
 * single .crv produced. It then draws that .crv with LoaderSymmetric and checks pixels on the
 * lines, on their mirror images across x = 512, and one inside a closed shape. The folders are
 * deleted after each test.
 */
package com.galleto.colorju_symmetric;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.galleto.colorju_symmetric.converter.ConverterScreen;
import com.galleto.colorju_symmetric.converter.LoaderSymmetric;

import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ConverterTest extends AppTest {
    /**
     * Converter.java's own folders, which on this machine lie under the working directory.
     */
    static final File ROOT = new File("F:"),
            SVGS = new File("F:/droid_projects/ColoringApp/colorju_symmetric/coloring_images/30_symmetric30.30"),
            CRVS = new File("F:/droid_projects/ColoringApp/colorju_symmetric/ColorjuSymmetric/android/assets/coloring_images/30_symmetric30.30");

    @After
    public void removeTheFolders() {
        // Deletes the whole tree the test and the converter wrote, so later tests find no files
        // left over.
        new FileHandle(ROOT).deleteDirectory();
    }

    @Test
    public void theConverterScreenTurnsEachSvgIntoACrvThatDrawsTheSameLines() throws Throwable {
        // Two paths: an absolute triangle with stroke-width 4 and a relative square with a curve,
        // using stroke-width 2px.
        new FileHandle(new File(SVGS, "symmetric.1.svg")).writeString("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"1024\" height=\"1024\">\n"
                + "<path style=\"fill:none;stroke-width:4\" d=\"M 100,100 L 300,100 300,300 Z\"/>\n"
                + "<path style=\"stroke-width:2px\" d=\"m 150,150 h 100 v 100 c 0,10 -20,20 -30,20 z\"/>\n"
                + "</svg>", false);
        // A file that is not an SVG; only one .crv is expected, so it must produce none.
        new FileHandle(new File(SVGS, "notes.txt")).writeString("not a drawing", false);
        run(() -> {
            // setConverterTest is private, so it is made accessible and invoked on the render
            // thread.
            Method converterTest = ColorjuSymmetric.class.getDeclaredMethod("setConverterTest");
            converterTest.setAccessible(true);
            onRender(() -> converterTest.invoke(game()));
            assertTrue(game().getScreen() instanceof ConverterScreen);

            File[] crvs = CRVS.listFiles();
            assertEquals(1, crvs.length);
            String crv = new FileHandle(crvs[0]).readString();
            // Each line is the width written as a float, a colon and the path data unchanged: 4
            // becomes 4.0 and 2px becomes 2.0.
            assertTrue(crv, crv.startsWith("4.0:M 100,100 L 300,100 300,300 Z\n2.0:m 150,150 h 100 v 100 c 0,10 -20,20 -30,20 z"));

            // Draws the .crv into a 1024 x 1024 pixmap, passing null as the first argument.
            Pixmap drawn = onRender(() -> new LoaderSymmetric().load(null, crv, 1024, 1024));
            // (824,100) and (774,200) are mirrors of (200,100) on the triangle's top edge and
            // (250,200) on the square's right edge.
            for (int[] onLine : new int[][]{{200, 100}, {300, 200}, {200, 200}, {200, 150}, {1024 - 200, 100}, {1024 - 250, 200}})
                assertEquals(onLine[0] + "," + onLine[1], Color.rgba8888(Color.BLACK), drawn.getPixel(onLine[0], onLine[1]));
            // (200,180) lies inside the square, away from its lines, and must stay fully
            // transparent.
            assertEquals(0, drawn.getPixel(200, 180));
            onRender(drawn::dispose);
        });
    }
}
