/*
 * Shows saved colorings as a paged, scrolling list of up to eight at a time, newest first, and
 * offers a popup per image to continue editing, export or delete it. The default constructor scans
 * the editables directory into GalleryFile records and sorts them; generate lays out placeholder
 * slots, pager buttons and the popup, then starts loadImage. loadImage rebuilds each entry's line
 * art from the bundled coloring_images on a worker thread and hands it to the render thread, which
 * creates an EditableImage. Loads run one after another, pause while the screen is hidden and stop
 * once dispose sets disposed, and paging builds a new GalleryScreen over the same sorted list and
 * disposes this one.
 */
package com.galleto.colorju_symmetric.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.galleto.colorju_symmetric.ColorjuSymmetric;
import com.galleto.colorju_symmetric.buttons.SuperLabel;
import com.galleto.colorju_symmetric.buttons.SuperTextButton;
import com.galleto.colorju_symmetric.converter.Loader;
import com.galleto.colorju_symmetric.converter.LoaderMandala;
import com.galleto.colorju_symmetric.converter.LoaderSymmetric;
import com.galleto.colorju_symmetric.converter.LoaderSymmetricHalf;
import com.galleto.colorju_symmetric.converter.LoaderSymmetricHalfHalf;
import com.galleto.colorju_symmetric.other.Localizer;
import com.galleto.colorju_symmetric.other.MyAssetManager;
import com.galleto.colorju_symmetric.other.MySprite;
import com.galleto.colorju_symmetric.other.Util;

import java.util.Comparator;

/**
 * One page of the gallery; its visible slice is galleryFiles[start..end], both ends inclusive.
 */
public class GalleryScreen extends SuperBackableScreen {

    /**
     * Last index shown, clamped in generate to galleryFiles.size - 1, so it is -1 when the gallery
     * is empty.
     */
    private int end;
    /**
     * Side length of every square slot; set to the screen width, so each image fills the width.
     */
    private float imgWidth;
    private int start;
    /**
     * Used as the gap between stacked image slots and as the left margin of the popup buttons.
     */
    private final float padingX = EditingScreen.UNIT_WIDTH * .2f;
    /**
     * Vertical spacing between popup buttons, and below the first one.
     */
    private final float padingY = EditingScreen.UNIT_WIDTH * .1f;
    private final int imagePerPage = 8;
    /**
     * Holds placeholders, loading sprites and finished images; slot j sits at y = j * (imgWidth +
     * padingX).
     */
    private Group containerScrollable;
    /**
     * Full-screen popup layer (tap-to-close overlay plus button container), built once in
     * genEditPopup and re-added on every addPopup.
     */
    private Group editPopup;

    /**
     * Stacks the saved colored PNG under the line art, so the line drawing always renders on top
     * of the coloring.
     */
    private class EditableImage extends Group implements Disposable {
        /**
         * Set when the PNG is missing or the user deletes it; loadImage checks it right after
         * attaching the image.
         */
        private boolean deleted = false;

        private Image editableImg;
        private Texture editableTexture;
        private FileHandle fhPngImg;

        private final int catId;
        private final int imageId;
        private final Long fileNameId;
        private final Image lineImage;
        private final boolean[] lineMap;
        private final Texture lineTexture;

        /**
         * lineTexture becomes owned by this image and is disposed in dispose().
         */
        EditableImage(boolean[] lineMap, Texture lineTexture, int catId, int imageId, long fileNameId) {
            this.catId = catId;
            this.imageId = imageId;
            this.fileNameId = fileNameId;

            this.lineImage = new Image(lineTexture);
            addActor(lineImage);
            this.lineMap = lineMap;
            this.lineTexture = lineTexture;
            this.lineTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

            addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    onClick();
                }
            });

            // Runs after lineImage is added, because loadEditableImg inserts the colored image
            // before it.
            loadEditableImg();
        }

        /**
         * Also used by reloadEditableImgs, so it first releases any texture and actor from a
         * previous load.
         */
        private void loadEditableImg() {
            if (editableTexture != null) {
                editableTexture.dispose();
                editableTexture = null;
            }
            if (editableImg != null) {
                editableImg.remove();
            }

            String path = ColorjuSymmetric.getScreens().editingScreen.getEditableImageDirPath(catId, imageId) + "/" + fileNameId + ".png";
            // Desktop keeps editables in external storage, other platforms in local storage,
            // matching the scan in the GalleryScreen constructor.
            if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
                fhPngImg = Gdx.files.external(path);
            } else {
                fhPngImg = Gdx.files.local(path);
            }

            // A missing PNG leaves no colored layer; only the flag is set, and the caller turns it
            // into the deleted state.
            if (!fhPngImg.exists()) {
                deleted = true;
                return;
            }

            // If the PNG cannot be decoded, an empty Image stands in so the slot still shows the
            // line art alone.
            try {
                editableTexture = new Texture(fhPngImg);
                editableTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                editableImg = new Image(editableTexture);
            } catch (Exception e) {
                editableTexture = null;
                editableImg = new Image();
            }

            // Placed just below lineImage so the line drawing covers the coloring.
            addActorBefore(lineImage, editableImg);
            // Re-applies the group's current size so the freshly created child matches it; on the
            // first call from the constructor this is still zero until loadImage sizes it.
            setSize(getWidth(), getHeight());
        }

        private void onClick() {
            System.err.println("cat:" + catId + "; img:" + imageId + "; fileNameId:" + fileNameId);
            // Remembers which image the popup buttons act on before opening the popup in its
            // normal, non-deleting mode.
            editPopupEditableImage = this;
            addPopup(false);
        }

        private void delete() {
            // Marks and detaches the actor first, then removes the PNG from storage.
            onDelete();
            fhPngImg.delete();
        }

        /**
         * Needs a parent; loadImage calls it only after adding the image to containerScrollable.
         */
        private void onDelete() {
            deleted = true;

            SuperLabel deletedLabel = new SuperLabel(ColorjuSymmetric.getLocalizer().getFontFile(),
                    ColorjuSymmetric.getLocalizer().getLocalizedString("deleted"),
                    (int) (EditingScreen.UNIT_WIDTH * 1.2f), new Color(0x344737ff), null, 0f);
            deletedLabel.setSize(0f, 0f);
            deletedLabel.setAlignment(Align.center);
            // Centered horizontally on screen and vertically on this image's slot, in the parent's
            // coordinates.
            deletedLabel.setPosition(Gdx.graphics.getWidth() * .5f, (getY() + getHeight() * .5f));
            // Added to the parent rather than this group so the label stays visible after remove()
            // detaches the image.
            getParent().addActor(deletedLabel);
            // Registered so the screen's dispose releases the label.
            disposables.add(deletedLabel);

            remove();
        }

        /**
         * Keeps both layers exactly the group's size; editableImg is null until a PNG has been
         * found.
         */
        @Override
        public void setSize(float width, float height) {
            super.setSize(width, height);
            lineImage.setSize(width, height);
            if (editableImg != null) {
                editableImg.setSize(width, height);
            }
        }

        @Override
        public void dispose() {
            System.err.println("disposing image:" + catId + "_" + imageId);
            lineTexture.dispose();
            if (editableTexture != null) {
                editableTexture.dispose();
                editableTexture = null;
            }
        }
    }

    /**
     * Snapshot of one saved coloring found on disk, with the ids parsed from its directory and
     * file names.
     */
    private class GalleryFile {
        private final int catId;
        private final int imageId;
        private final Long fileNameId;
        private final FileHandle fh;
        /**
         * Read once at construction so sorting uses a fixed value; boxed so compareTo can be used.
         */
        private final Long lastModifiedTime;

        private GalleryFile(int catId, int imageId, long fileNameId, FileHandle fh) {
            this.catId = catId;
            this.imageId = imageId;
            this.fileNameId = fileNameId;
            this.fh = fh;
            this.lastModifiedTime = fh.lastModified();
        }
    }

    private Array<GalleryFile> galleryFiles;
    private Array<EditableImage> editableImages;
    private Array<MySprite> loadingSprites;
    /**
     * Extra resources released in dispose: pager buttons, the delete-forever button and any
     * deleted labels.
     */
    private final Array<Disposable> disposables = new Array<>();
    private SuperLabel emptyLabel;
    private GalleryScreen thisScreen;
    private LoaderMandala loaderMandala;
    private LoaderSymmetricHalfHalf loaderSymmetricHalfHalf;
    private LoaderSymmetricHalf loaderSymmetricHalf;
    private LoaderSymmetric loaderSymmetric;
    private Loader loader;
    /**
     * Read from render-thread callbacks posted by loadImage's worker thread, which drop their work
     * once it is true.
     */
    boolean disposed = false;
    /**
     * Set by hide; a load that finishes while set stores loadingRestarter instead of starting the
     * next one.
     */
    private boolean pauseLoading = false;
    /**
     * Continuation for the next load, saved while paused and run once by show.
     */
    private Runnable loadingRestarter = null;

    GalleryScreen() {
        String path = "colorju_symmetric.editables";
        FileHandle fh;
        // Same storage choice as EditableImage.loadEditableImg.
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            fh = Gdx.files.external(path);
        } else {
            fh = Gdx.files.local(path);
        }
        // Expected layout is category dir / image dir / <fileNameId>.png, with numeric names at
        // each level.
        FileHandle[] catDirs = fh.list();

        Array<GalleryFile> galleryFiles = new Array<>();
        for (int i = 0; i < catDirs.length; i++) {
            String catDirName = catDirs[i].nameWithoutExtension();
            // Integer.valueOf throws NumberFormatException on any non-numeric directory name.
            int catId = Integer.valueOf(catDirName);
            FileHandle[] imgDirs = catDirs[i].list();
            for (int j = 0; j < imgDirs.length; j++) {
                String imgDirName = imgDirs[j].nameWithoutExtension();
                int imageId = Integer.valueOf(imgDirName);
                FileHandle[] filesInDir = imgDirs[j].list();
                for (int k = 0; k < filesInDir.length; k++) {
                    FileHandle file = filesInDir[k];
                    galleryFiles.add(new GalleryFile(catId, imageId, Long.valueOf(file.nameWithoutExtension()), file));
                }
            }
        }

        // sort galleryFiles from newest to oldest
        galleryFiles.sort(new Comparator<GalleryFile>() {
            @Override
            public int compare(GalleryFile o1, GalleryFile o2) {
                return o2.lastModifiedTime.compareTo(o1.lastModifiedTime);
            }
        });

        System.err.println("### Images count in gallery:" + galleryFiles.size);

        // First page is indices 0..7; generate clamps the end when fewer files exist.
        generate(galleryFiles, 0, imagePerPage - 1);
    }

    /**
     * Used by the pager buttons to reuse the already sorted list without rescanning the disk.
     */
    GalleryScreen(Array<GalleryFile> galleryFiles, int start, int end) {
        generate(galleryFiles, start, end);
    }

    void generate(Array<GalleryFile> galleryFiles, int start, int end) {
        this.galleryFiles = galleryFiles;
        this.start = start;
        // Example: 5 files and end 7 give end 4; with 0 files end becomes -1 and no slots are
        // built.
        this.end = Math.min(end, this.galleryFiles.size - 1);
        thisScreen = this;

        final MyAssetManager myAssetManager = ColorjuSymmetric.getMyAssetManager();

        myAssetManager.load("themes/theme.png", Texture.class);
        myAssetManager.finishLoadingAsset("themes/theme.png");

        TextureRegion textureRegion = new TextureRegion(myAssetManager.get("themes/theme.png", Texture.class));
        // Uses a single 1x1 texel of the theme texture, stretched over the whole screen as
        // background.
        textureRegion.setRegion(3, 0, 1, 1);
        Image bgImage = new Image(textureRegion);
        bgImage.setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        group.addActor(bgImage);

        // Built before the page content so its buttons exist when the pager and image clicks need
        // them.
        genEditPopup();

        imgWidth = Gdx.graphics.getWidth();
        containerScrollable = new Group();

        myAssetManager.load("themes/theme.png", Texture.class);
        myAssetManager.finishLoadingAsset("themes/theme.png");

        TextureRegion textureRegionLoading = new TextureRegion(myAssetManager.get("themes/theme.png", Texture.class));
        textureRegionLoading.setRegion(1, 0, 1, 1);

        int j = 0;
        // One placeholder per index in start..end, stacked upward from slot 0.
        for (int i = start; i < Math.min(this.galleryFiles.size, this.end + 1); i++) {
            Image loadingBG = new Image(new TextureRegionDrawable(textureRegionLoading));
            loadingBG.setSize(imgWidth, imgWidth);
            loadingBG.setPosition(0f, j * (imgWidth + padingX));
            containerScrollable.addActor(loadingBG);

            j++;
        }

        loadingSprites = new Array<>();
        float loadingSize = imgWidth * .1f;

        j = 0;
        for (int i = start; i < Math.min(this.galleryFiles.size, this.end + 1); i++) {
            // Each sprite's index in loadingSprites equals its slot, which loadImage relies on to
            // remove the right one.
            MySprite loading = new MySprite("sprites/loading.png", 2, 8, 0f, .03f, true);
            loading.setSize(loadingSize, loadingSize);
            loading.setPosition(imgWidth * .5f - loadingSize * .5f, j * (imgWidth + padingX) + imgWidth * .5f - loadingSize * .5f);
            containerScrollable.addActor(loading);
            loadingSprites.add(loading);

            j++;
        }

        // Slots plus gaps between them; for 8 images that is 8 * imgWidth + 7 * padingX.
        float containerScrollableHeight = j * (imgWidth) + (j - 1) * padingX;

        // Height of the pager button strip along the bottom of the screen.
        float scrollHeight = EditingScreen.toolBarHeight * 1.5f;

        // The pane never exceeds the space above the button strip; shorter content gets a shorter
        // pane.
        float containerScrollHeight = Math.min(Gdx.graphics.getHeight() - scrollHeight, containerScrollableHeight);

        ScrollPane scroller = Util.genScrollPane(containerScrollable, 0f, null, Gdx.graphics.getWidth(),
                containerScrollHeight, containerScrollableHeight, true);

        group.addActor(scroller);

        // When the content fits, the pane is centered vertically in the space above the button
        // strip; otherwise it sits directly on top of the strip.
        if (Gdx.graphics.getHeight() - scrollHeight > containerScrollHeight) {
            scroller.setY((Gdx.graphics.getHeight() - scrollHeight - containerScrollHeight) * .5f + scrollHeight);
        } else {
            scroller.setY(scrollHeight);
        }

        final Localizer localizer = ColorjuSymmetric.getLocalizer();
        // A previous page exists only when this page does not start at index 0.
        if (start > 0) {
            SuperTextButton previous = new SuperTextButton(localizer.getFontFile(), localizer.getLocalizedString("previous"),
                    "buttons/buttons.atlas", "button_two", "button_on", (int) (scrollHeight * .8f), new Color(0xe1ffe8ff), null, 0f) {
                @Override
                public void onClick() {
                    // Example: start 8 gives the page 0..7; the screen is registered and shown
                    // before this one is disposed.
                    GalleryScreen galleryScreen = new GalleryScreen(galleryFiles, start - imagePerPage, start - 1);
                    ColorjuSymmetric.getScreens().categoriesScreen.setGalleryScreen(galleryScreen);
                    ColorjuSymmetric.getScreens().setScreen(galleryScreen);
                    thisScreen.dispose();
                }
            };
            disposables.add(previous);
            previous.setSize(Gdx.graphics.getWidth() * .5f, scrollHeight);
            previous.setPosition(0f, 0f);
            group.addActor(previous);
        }

        // A next page exists only when files remain after end.
        if (this.end < this.galleryFiles.size - 1) {
            SuperTextButton next = new SuperTextButton(localizer.getFontFile(), localizer.getLocalizedString("next"),
                    "buttons/buttons.atlas", "button_two", "button_on", (int) (scrollHeight * .8f), new Color(0xe1ffe8ff), null, 0f) {
                @Override
                public void onClick() {
                    // Example: page 0..7 gives 8..15, and generate clamps 15 to the last index if
                    // the list is shorter.
                    GalleryScreen galleryScreen = new GalleryScreen(galleryFiles, start + imagePerPage, GalleryScreen.this.end + imagePerPage);
                    ColorjuSymmetric.getScreens().categoriesScreen.setGalleryScreen(galleryScreen);
                    ColorjuSymmetric.getScreens().setScreen(galleryScreen);
                    thisScreen.dispose();
                }
            };
            disposables.add(next);
            next.setSize(Gdx.graphics.getWidth() * .5f, scrollHeight);
            next.setPosition(Gdx.graphics.getWidth() * .5f, 0f);
            group.addActor(next);
        }

        editableImages = new Array<>();

        loader = new Loader();
        loaderMandala = new LoaderMandala();
        loaderSymmetric = new LoaderSymmetric();
        loaderSymmetricHalf = new LoaderSymmetricHalf();
        loaderSymmetricHalfHalf = new LoaderSymmetricHalfHalf();

        // Loading is chained: loadImage(start) triggers start + 1, and so on up to end.
        if (this.galleryFiles.size > 0) {
            loadImage(start);
        } else {
            emptyLabel = new SuperLabel(localizer.getFontFile(), localizer.getLocalizedString("empty"),
                    (int) (EditingScreen.UNIT_WIDTH * 1.2f), new Color(0xe1ffe8ff), null, 0f);
            emptyLabel.setSize(0f, 0f);
            emptyLabel.setAlignment(Align.center);
            emptyLabel.setPosition(Gdx.graphics.getWidth() * .5f, Gdx.graphics.getHeight() * .5f);
            group.addActor(emptyLabel);
        }

    }

    private SuperTextButton editPopupCloseButton;
    private SuperTextButton editPopupDeleteButton;
    private SuperTextButton editPopupSaveToAlbumButton;
    private SuperTextButton editPopupShareButton;
    private SuperTextButton editPopupContinueButton;
    private SuperTextButton editPopupDeleteForeverButton;
    private EditableImage editPopupEditableImage;
    private Group editPopupContainer;
    private Image editPopupBGImage;

    /**
     * Builds all six popup buttons once; addPopup later picks which of them to show.
     */
    private void genEditPopup() {
        editPopup = new Group();

        final Localizer localizer = ColorjuSymmetric.getLocalizer();

        final MyAssetManager myAssetManager = ColorjuSymmetric.getMyAssetManager();
        myAssetManager.load("themes/theme.png", Texture.class);
        myAssetManager.finishLoadingAsset("themes/theme.png");

        TextureRegion textureRegion = new TextureRegion(myAssetManager.get("themes/theme.png", Texture.class));

        textureRegion.setRegion(6, 0, 1, 1);
        Image transImg = new Image(textureRegion);
        transImg.setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        editPopup.addActor(transImg);

        // Tapping the dimmed area outside the buttons closes the popup.
        transImg.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                editPopup.remove();
            }
        });

        editPopupContainer = new Group();
        editPopup.addActor(editPopupContainer);

        editPopupCloseButton = new SuperTextButton(localizer.getFontFile(), localizer.getLocalizedString("close"),
                "buttons/buttons.atlas", "button_two", "button_on", (int) (EditingScreen.toolBarHeight * .8f), new Color(0xe1ffe8ff), null, 0f) {
            @Override
            public void onClick() {
                editPopup.remove();
            }
        };
        editPopupCloseButton.setSize(Gdx.graphics.getWidth() - padingX * 2f, EditingScreen.toolBarHeight);
        editPopupCloseButton.setX(padingX);

        editPopupSaveToAlbumButton = new SuperTextButton(localizer.getFontFile(), localizer.getLocalizedString("save_to_album"),
                "buttons/buttons.atlas", "button_two", "button_on", (int) (EditingScreen.toolBarHeight * .8f), new Color(0xe1ffe8ff), null, 0f) {
            @Override
            public void onClick() {
                System.err.println("save to album...");

                goToAfterEffectScreen();

                editPopup.remove();
            }
        };
        editPopupSaveToAlbumButton.setSize(Gdx.graphics.getWidth() - padingX * 2f, EditingScreen.toolBarHeight);
        editPopupSaveToAlbumButton.setX(padingX);

        editPopupShareButton = new SuperTextButton(localizer.getFontFile(), localizer.getLocalizedString("share"),
                "buttons/buttons.atlas", "button_two", "button_on", (int) (EditingScreen.toolBarHeight * .8f), new Color(0xe1ffe8ff), null, 0f) {
            @Override
            public void onClick() {
                System.err.println("share...");

                goToAfterEffectScreen();

                editPopup.remove();
            }
        };
        editPopupShareButton.setSize(Gdx.graphics.getWidth() - padingX * 2f, EditingScreen.toolBarHeight);
        editPopupShareButton.setX(padingX);

        editPopupDeleteButton = new SuperTextButton(localizer.getFontFile(), localizer.getLocalizedString("delete"),
                "buttons/buttons.atlas", "button_two", "button_on", (int) (EditingScreen.toolBarHeight * .8f), new Color(0xe1ffe8ff), null, 0f) {
            @Override
            public void onClick() {
                System.err.println("delete...");

                editPopup.remove();
                // Replaces the normal popup with the confirmation variant holding close and
                // delete-forever.
                addPopup(true);

            }
        };
        editPopupDeleteButton.setSize(Gdx.graphics.getWidth() - padingX * 2f, EditingScreen.toolBarHeight);
        editPopupDeleteButton.setX(padingX);

        editPopupDeleteForeverButton = new SuperTextButton(localizer.getFontFile(), localizer.getLocalizedString("delete_forever"),
                "buttons/buttons.atlas", "button_two", "button_on", (int) (EditingScreen.toolBarHeight * .8f), new Color(0xe1ffe8ff), null, 0f) {
            @Override
            public void onClick() {
                System.err.println("delete forever ...");

                // Acts on the image recorded by EditableImage.onClick.
                editPopupEditableImage.delete();

                editPopup.remove();
            }
        };
        editPopupDeleteForeverButton.setSize(Gdx.graphics.getWidth() - padingX * 2f, EditingScreen.toolBarHeight);
        editPopupDeleteForeverButton.setX(padingX);
        // Unlike the other popup buttons, this one is released through the disposables loop rather
        // than explicitly in dispose.
        disposables.add(editPopupDeleteForeverButton);

        editPopupContinueButton = new SuperTextButton(localizer.getFontFile(), localizer.getLocalizedString("continue"),
                "buttons/buttons.atlas", "button_two", "button_on", (int) (EditingScreen.toolBarHeight * .8f), new Color(0xe1ffe8ff), null, 0f) {
            @Override
            public void onClick() {
                System.err.println("continue...");

                // Hands this image's line texture, line map and colored texture to the editing
                // screen, then shows it with this screen as the one to return to.
                ColorjuSymmetric.getScreens().editingScreen.image.reset(editPopupEditableImage.lineTexture, editPopupEditableImage.lineMap, editPopupEditableImage.editableTexture);
                ColorjuSymmetric.getScreens().editingScreen.show(thisScreen, editPopupEditableImage.catId, editPopupEditableImage.imageId, editPopupEditableImage.fileNameId);

                editPopup.remove();
            }
        };
        editPopupContinueButton.setSize(Gdx.graphics.getWidth() - padingX * 2f, EditingScreen.toolBarHeight);
        editPopupContinueButton.setX(padingX);

        textureRegion = new TextureRegion(myAssetManager.get("themes/theme.png", Texture.class));
        textureRegion.setRegion(3, 0, 1, 1);
        editPopupBGImage = new Image(textureRegion);
        editPopupBGImage.setWidth(Gdx.graphics.getWidth());
    }

    /**
     * Prepares the editing screen with the selected image as continue does, then shows the
     * after-effects screen on the editing screen's image.
     */
    private void goToAfterEffectScreen() {
        ColorjuSymmetric.getScreens().editingScreen.image.reset(editPopupEditableImage.lineTexture, editPopupEditableImage.lineMap, editPopupEditableImage.editableTexture);
        ColorjuSymmetric.getScreens().editingScreen.show(thisScreen, editPopupEditableImage.catId, editPopupEditableImage.imageId, editPopupEditableImage.fileNameId);
        ColorjuSymmetric.getScreens().afterEffectsScreen.show(thisScreen, ColorjuSymmetric.getScreens().editingScreen.image, editPopupEditableImage.imageId, editPopupEditableImage.catId, editPopupEditableImage.fileNameId);
    }

    /**
     * Loads one entry, then schedules index + 1, so at most one worker thread runs per screen at a
     * time.
     */
    private void loadImage(final int index) {
        // Slot counted from the top: with start 0 and end 7, index 0 gets row 7, so the newest
        // file sits at the highest y and shows first.
        final int row = end - index;
        if (index > end) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                final GalleryFile gf = galleryFiles.get(index);
                System.err.println("gallery loading > " + gf.catId + ">" + gf.imageId + ">" + gf.fileNameId);

                String dirName = null, fileName = null;
                // Looks for a bundled directory whose extension equals the category id, such as a
                // name ending in ".3" for category 3.
                FileHandle[] files = Gdx.files.internal("coloring_images").list();
                for (int i = 0; i < files.length; i++) {
                    if (files[i].extension().equals(gf.catId + "")) {
                        dirName = files[i].name();
                        FileHandle[] fileHandles = files[i].list();
                        for (int j = 0; j < fileHandles.length; j++) {
                            FileHandle fileHandle = fileHandles[j];
                            // Matches files like "symmetricH.12.crv": the name without extension
                            // is "symmetricH.12", and the part after the dot is compared with
                            // imageId.
                            if (fileHandle.extension().equals("crv") && Integer.valueOf(fileHandle.nameWithoutExtension().split("\\.")[1]) == gf.imageId) {
                                fileName = fileHandle.name();
                            }
                        }
                    }
                }

                final Pixmap lineImagePixmap;
                // With no matching crv file, a blank 1024x1024 pixmap stands in so the slot still
                // loads.
                if (fileName == null) {
                    new NullPointerException("[ERROR] crv file does not exist!").printStackTrace();
                    lineImagePixmap = new Pixmap(1024, 1024, Pixmap.Format.RGBA8888);
                } else if (fileName.startsWith("mandala")) {
                    lineImagePixmap = loaderMandala.load("coloring_images/" + dirName + "/" + fileName, null, 1024, 1024);
                } else if (fileName.startsWith("symmetricHH")) {
                    lineImagePixmap = loaderSymmetricHalfHalf.load("coloring_images/" + dirName + "/" + fileName, null, 1024, 1024);
                } else if (fileName.startsWith("symmetricH")) {
                    lineImagePixmap = loaderSymmetricHalf.load("coloring_images/" + dirName + "/" + fileName, null, 1024, 1024);
                } else if (fileName.startsWith("symmetric")) {
                    lineImagePixmap = loaderSymmetric.load("coloring_images/" + dirName + "/" + fileName, null, 1024, 1024);
                } else {
                    lineImagePixmap = loader.load("coloring_images/" + dirName + "/" + fileName, null, 1024, 1024);
                }

                // Computed on the worker thread; the result is kept in the EditableImage for the
                // editing screen.
                final boolean[] lineMap = loader.blur(lineImagePixmap, row);

                // Textures must be created on the rendering thread, so the rest runs there through
                // postRunnable.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // The screen may have been disposed while the worker ran; the pixmap is
                        // freed and the chain ends.
                        if (disposed) {
                            lineImagePixmap.dispose();
                            System.err.println("loading in GalleryScreen stopped as disposed...");
                            return;
                        }

                        final EditableImage editableImage = new EditableImage(lineMap, new Texture(lineImagePixmap), gf.catId, gf.imageId, gf.fileNameId);
                        // The pixmap is no longer needed once the texture holds its pixels.
                        lineImagePixmap.dispose();

                        editableImage.setColor(1f, 1f, 1f, 0f);
                        editableImage.addAction(Actions.fadeIn(.3f));
                        editableImage.setSize(imgWidth, imgWidth);

                        editableImage.setY(row * (imgWidth + padingX));
                        // The sprite at index row occupies the same slot, so it is removed as the
                        // image replaces it.
                        loadingSprites.get(row).remove();
                        containerScrollable.addActor(editableImage);
                        // Second check after building the image, so an image built after dispose
                        // releases its own textures.
                        if (disposed) {
                            editableImage.dispose();
                            System.err.println("loading 2 in GalleryScreen stopped as disposed...");
                        } else {
                            editableImages.add(editableImage);
                            System.err.println("added image:" + gf.fh.file().getPath());

                            // Runs after the image is attached, since onDelete needs the parent to
                            // place its label.
                            if (editableImage.deleted) {
                                editableImage.onDelete();
                            }

                            // While hidden, the next load is deferred to show; the load already in
                            // progress still finishes.
                            if (pauseLoading) {
                                System.err.println("pausing loading in GalleryScreen...");
                                loadingRestarter = new Runnable() {
                                    @Override
                                    public void run() {
                                        loadImage(index + 1);
                                    }
                                };
                            } else {
                                loadImage(index + 1);
                            }
                        }
                    }
                });
            }
        }).start();

    }

    @Override
    public void show() {
        super.show();

        // Clears the pause first so the resumed chain keeps going past its first step.
        pauseLoading = false;
        if (loadingRestarter != null) {
            System.err.println("resuming loading in GalleryScreen...");
            loadingRestarter.run();
            loadingRestarter = null;
        }

        // Restarts the content fade each time the screen appears.
        containerScrollable.setColor(1f, 1f, 1f, 0f);
        containerScrollable.clearActions();
        containerScrollable.addAction(Actions.fadeIn(.6f));
    }

    @Override
    public void hide() {
        super.hide();
        pauseLoading = true;
    }

    /**
     * Reloads the colored PNG of every loaded image with this id; images not yet loaded are not
     * touched.
     */
    void reloadEditableImgs(long fileNameId) {
        boolean imageFound = false;
        for (int i = 0; i < editableImages.size; i++) {
            EditableImage editableImage = editableImages.get(i);
            if (editableImage.fileNameId == fileNameId) {
                editableImage.loadEditableImg();
                imageFound = true;
            }
        }

        if (!imageFound) {
            System.err.println("[ERROR] editableImage was not reloaded!");
        }
    }

    @Override
    public void onBackPressed() {
        // An open premium popup takes the back press and is closed instead of leaving the screen.
        if (ColorjuSymmetric.getPremiumButton().removePopup()) {
            return;
        }

        // Disposed before switching, so pending loads see disposed and stop.
        dispose();
        ColorjuSymmetric.getScreens().setScreen(ColorjuSymmetric.getScreens().categoriesScreen);
    }

    @Override
    public void addPremiumButton() {
        ColorjuSymmetric.getPremiumButton().addToGroup(group, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true, true, popupGroup);
    }

    /**
     * Rebuilds the popup for the image in editPopupEditableImage: close plus delete-forever when
     * deleting, otherwise close, delete, save, share and continue.
     */
    private void addPopup(boolean deleting) {
        Array<SuperTextButton> buttons = new Array<>();
        if (deleting) {
            buttons.add(editPopupCloseButton);
            buttons.add(editPopupDeleteForeverButton);
        } else {
            buttons.add(editPopupCloseButton);
            buttons.add(editPopupDeleteButton);
            buttons.add(editPopupSaveToAlbumButton);
            buttons.add(editPopupShareButton);
            buttons.add(editPopupContinueButton);
        }

        // Drops the previous mode's buttons before adding the current set.
        editPopupContainer.clear();
        editPopupContainer.addActor(editPopupBGImage);
        editPopupContainer.setY(0f);

        // Buttons stack upward from padingY; with five buttons of height h the total is 6 *
        // padingY + 5 * h, which also sizes the background.
        float y = padingY;
        for (int i = 0; i < buttons.size; i++) {
            SuperTextButton button = buttons.get(i);
            editPopupContainer.addActor(button);
            button.setY(y);
            y += padingY + button.getHeight();
        }

        editPopupBGImage.setHeight(y);
        editPopupContainer.setHeight(y);

        editPopupContainer.clearActions();
        // Starts at the bottom, then slides to the vertical center over 0.2s while fading in over
        // 0.3s.
        editPopupContainer.setY(0f);

        editPopupContainer.setColor(1f, 1f, 1f, 0f);
        MoveToAction moveToAction = Actions.moveTo(editPopupContainer.getX(), (Gdx.graphics.getHeight() - editPopupContainer.getHeight()) * .5f,
                .2f);
        moveToAction.setInterpolation(Interpolation.fade);
        editPopupContainer.addAction(moveToAction);
        editPopupContainer.addAction(Actions.fadeIn(.3f));

        group.addActor(editPopup);
    }

    @Override
    public void dispose() {
        // Guards against a second call, since pager buttons and back navigation both dispose.
        if (disposed) {
            return;
        }

        // Set before any release so late render-thread callbacks see it and skip their work.
        disposed = true;
        System.err.println("disposing GalleryScreen...");
        super.dispose();

        for (EditableImage image : editableImages) {
            image.dispose();
        }
        if (emptyLabel != null) {
            emptyLabel.dispose();
        }

        // Delete-forever is not listed here because it is in disposables.
        editPopupCloseButton.dispose();
        editPopupDeleteButton.dispose();
        editPopupSaveToAlbumButton.dispose();
        editPopupShareButton.dispose();
        editPopupContinueButton.dispose();

        for (int i = 0; i < disposables.size; i++) {
            disposables.get(i).dispose();
        }

        System.gc();
    }
}
