/*
 * Toolbar button that calls redo on the EditingImage it was given; it sits one button size plus a
 * small gap from the left.
 */
package com.galleto.colorju_symmetric.buttons;

import com.galleto.colorju_symmetric.editor.EditingImage;
import com.galleto.colorju_symmetric.screens.EditingScreen;

public class RedoButton extends SuperImageButton {
    /**
     * Must be set before the first click.
     */
    private EditingImage editingImage;
    public RedoButton(float size) {
        super("buttons/buttons.atlas", "redo", "redo_on", size, size);
        setPosition(size + EditingScreen.toolBarHeight* 0.05f, 0);
    }

    public void setEditingImage(EditingImage editingImage) {
        this.editingImage = editingImage;
    }

    @Override
    public void onClick() {
        editingImage.redo();
    }
}
