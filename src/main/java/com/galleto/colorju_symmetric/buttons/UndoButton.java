/*
 * A square undo button at the stage origin that calls undo on the editing image passed to
 * setEditingImage, which must be set before the first click.
 */
package com.galleto.colorju_symmetric.buttons;

import com.galleto.colorju_symmetric.editor.EditingImage;

public class UndoButton extends SuperImageButton {
    private EditingImage editingImage;

    public UndoButton(float size) {
        super("buttons/buttons.atlas", "undo", "undo_on", size, size);
        setPosition(0, 0);
    }

    public void setEditingImage(EditingImage editingImage) {
        this.editingImage = editingImage;
    }

    @Override
    public void onClick() {
        editingImage.undo();
    }
}
