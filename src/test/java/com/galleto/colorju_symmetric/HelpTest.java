/*
 * Checks the first-run guide. With help not yet marked played, opening the editor shows the
 * initialHelp overlay, and the overlay's button starts the helper actor. The test drives the
 * helper to its end and then checks that the editor is restored.
 */
package com.galleto.colorju_symmetric;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HelpTest extends EditorTest {

    @Test
    public void theFirstEditOffersTheGuideWhichPlaysToItsEndAndPutsThingsBack() throws Throwable {
        run(() -> {
            openEditor();
            Group overlay = (Group) field(screens().editingScreen, "initialHelp");
            assertTrue(onRender(overlay::hasParent));
            // The selected colour and the image width are taken before the guide starts, so they
            // can be compared once it ends.
            Color colour = selectedColour();
            float fit = image().getWidth();

            tap(find(ImageButton.class, button -> button.getParent() == overlay));
            Actor helper = editorPart("helper");
            assertFalse(onRender(overlay::hasParent));
            assertTrue(onRender(helper::hasParent));
            // The guide's own clock runs five times as fast: four extra steps each frame.
            waitFor(() -> {
                for (int i = 0; i < 4 && helper.hasParent(); i++) helper.act(0.016f);
                return !helper.hasParent();
            }, 120);

            // Once the helper has left the stage, help is recorded as played and the brush button
            // is enabled again.
            assertTrue(ColorjuSymmetric.getDataAccess().didHelpPlayed());
            assertTrue((Boolean) field(editorPart("brushButton"), "enabled"));
            assertColour(colour, selectedColour());
            assertEquals(fit, image().getWidth(), 0.5f);
        });
    }
}
