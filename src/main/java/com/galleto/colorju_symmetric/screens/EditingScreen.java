/*
 * Builds the screen where one picture is coloured, and handles its tools, overlays and saving. The
 * constructor lays out, from the bottom up, a gesture-avoid margin, a colour-chooser strip, the
 * tool bar, a square drawing pad, and a top bar. It wires buttons, palettes, undo/redo and help to
 * one shared EditingImage. show() records which screen opened it and which file is being edited,
 * then makes this screen current; every exit path goes through save(). save() reads the pixmap on
 * the render thread, writes the PNG on a worker thread, and posts the success callback back,
 * except from pause(), where all three steps run inline. Overlays attached to group double as
 * state flags through hasParent().
 */
package com.galleto.colorju_symmetric.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.galleto.colorju_symmetric.ColorjuSymmetric;
import com.galleto.colorju_symmetric.buttons.BrushButton;
import com.galleto.colorju_symmetric.buttons.BucketButton;
import com.galleto.colorju_symmetric.buttons.ColorIndicator;
import com.galleto.colorju_symmetric.buttons.ColorPickerIndicator;
import com.galleto.colorju_symmetric.buttons.DoneButton;
import com.galleto.colorju_symmetric.buttons.GradientButton;
import com.galleto.colorju_symmetric.buttons.HelpButton;
import com.galleto.colorju_symmetric.buttons.NextPaletteButton;
import com.galleto.colorju_symmetric.buttons.PatternBucketButton;
import com.galleto.colorju_symmetric.buttons.RedoButton;
import com.galleto.colorju_symmetric.buttons.SaveButton;
import com.galleto.colorju_symmetric.buttons.SuperImageButton;
import com.galleto.colorju_symmetric.buttons.SuperLabel;
import com.galleto.colorju_symmetric.buttons.SuperTextButton;
import com.galleto.colorju_symmetric.buttons.UndoButton;
import com.galleto.colorju_symmetric.editor.EditingImage;
import com.galleto.colorju_symmetric.other.Helper;
import com.galleto.colorju_symmetric.other.MyAssetManager;
import com.galleto.colorju_symmetric.other.Util;
import com.galleto.colorju_symmetric.palettes.BookmarkedPalette;
import com.galleto.colorju_symmetric.palettes.HSVChooser;
import com.galleto.colorju_symmetric.palettes.PencilPalette;

public class EditingScreen extends SuperBackableScreen {
    /**
     * Root of the relative folder for editable PNGs. save() resolves it against external storage
     * on desktop and against local storage elsewhere.
     */
    public static final String editableFolder = "colorju_symmetric.editables";

    /**
     * Unit length for the whole layout: the smaller of getDpc() and 11.5% of the screen width,
     * truncated to a whole number by the int cast. For example, width 1080 gives 124.2, and with a
     * larger dpc the unit becomes 124. It is computed at class load, so Gdx.graphics must already
     * exist when this class is first touched.
     */
    public static final float UNIT_WIDTH          = (int) Math.min( ColorjuSymmetric.getDpc().floatValue(), Gdx.graphics.getWidth() * 0.115f );
    /**
     * Bottom margin of 48 density-independent units, in pixels. For example, density 2 gives 96
     * px. No controls are placed in it.
     */
    public static final float gestureAvoidHeight  = 48 * Gdx.graphics.getDensity();

    /**
     * Bottom edge of the tool bar: the gesture margin plus 2.2 units for the colour-chooser strip.
     * For example, 96 + 2.2·100 = 316 px.
     */
    public static final float toolBarY            = gestureAvoidHeight + UNIT_WIDTH*2.2f;
    public static final float toolBarHeight       = UNIT_WIDTH * 0.8f;

    /**
     * The top bar is the same height as the tool bar, so both bars subtract equally from the
     * drawing area.
     */
    public static final float topBarHeight = toolBarHeight;

    private final Group toolBar;
    private final Group topBar;



    private final UndoButton undoButton;
    private final RedoButton redoButton;
    private final ColorIndicator colorIndicator;
    private final BookmarkedPalette bookmarkedPalette;



    private final BrushButton brushButton;
    private final PatternBucketButton patternBucketButton;
    private final BucketButton bucketButton;
    private final GradientButton gradientButton;


    private final HSVChooser hsvChooser;
    private final PencilPalette pencilPalette;
    private final NextPaletteButton nextPaletteButton;

    /**
     * Public so that tool code outside this class can reach the picker indicator; it is created
     * with group as its parent layer.
     */
    public final ColorPickerIndicator colorPickerIndicator;




    /**
     * Invisible actor stacked above the image inside the pad container. It is passed to
     * EditingImage and is the target of setScrollFocusToImage().
     */
    private final Actor touchableActor;

    /*
     * EIC for the displaying image
     */
    final EditingImage image;





    /**
     * Added to group by show() when the help has never been played. Only its help button removes
     * it, and onBackPressed() checks it to decide whether to call showVideoAd().
     */
    private Group initialHelp;



    private final DoneButton doneButton;
    private final SaveButton saveButton;

    private final Helper helper;

    /**
     * Attached to group for the whole time a save is running. onBackPressed() refuses to act while
     * it has a parent.
     */
    private Group savingOverlay ;
    private SuperLabel savingLabel;

    private Group errorOverlay;
    private SuperLabel errorLabel;

    /**
     * Shown when reading the pixmap throws OutOfMemoryError. Tapping its dim area or the exit
     * button removes it early, otherwise a 3 s action does.
     */
    private Group outOfMemoryOverlay;
    private SuperLabel outOfMemoryLabel;
    private SuperTextButton outOfMemoryExitButton;

    /**
     * Identify the picture being edited and choose its save folder, catId/imageId under
     * editableFolder.
     */
    private int imageId;
    private int catId;
    /**
     * -1 means no file exists yet. The first successful write path replaces it with a new id, so
     * later saves overwrite that same file.
     */
    private long fileNameId;


    /**
     * show() leaves exactly one of these two non-null, and goBack() uses that one as the return
     * target.
     */
    private ImagesScreen imagesScreen;
    private GalleryScreen galleryScreen;





    public EditingScreen(){
        MyAssetManager myAssetManager = ColorjuSymmetric.getMyAssetManager();
        myAssetManager.load("themes/theme.png", Texture.class);
        // Blocks until the theme texture is loaded, so the get() calls below return a usable
        // texture.
        myAssetManager.finishLoadingAsset("themes/theme.png");


        Group editingImageContainer = new Group();

        float drawingPadLeftRightPadding = UNIT_WIDTH * 0.5f;
        // Height left between the tool bar and the top bar. For example, on a 1080×1920 screen
        // with unit 100 and density 2: 1920 − 316 − 80 − 80 = 1444.
        float drawingAreaHeight = Gdx.graphics.getHeight()- toolBarY - toolBarHeight - topBarHeight;
        // The pad is square and keeps half a unit of padding on both axes. Continuing the example:
        // min(1080 − 100, 1444 − 100) = 980.
        float drawingPadSize = Math.min( Gdx.graphics.getWidth()-drawingPadLeftRightPadding*2, drawingAreaHeight - drawingPadLeftRightPadding*2);
        editingImageContainer.setSize(drawingPadSize, drawingPadSize);
        // Centres the pad in the area. Continuing the example: x = (1080 − 980)/2 = 50 and y = 316
        // + 80 + (1444 − 980)/2 = 628.
        editingImageContainer.setPosition(
                (Gdx.graphics.getWidth()-drawingPadSize)*0.5f,
                toolBarY + toolBarHeight + (drawingAreaHeight - drawingPadSize)*0.5f
        );

        TextureRegion drawingAreaBg = new TextureRegion(myAssetManager.get("themes/theme.png", Texture.class));
        // A single texel of the theme texture, stretched by the Image into a flat fill. The same
        // trick is used for every bar, strip and dim area below.
        drawingAreaBg.setRegion(5,0,1,1);
        Image drawingAreaBgImage = new Image(drawingAreaBg);
        drawingAreaBgImage.setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight() - toolBarY - toolBarHeight - topBarHeight);
        drawingAreaBgImage.setPosition(0, toolBarY + toolBarHeight);
        // Added before the pad container, so it is drawn behind the picture. It spans the full
        // width of the area, not just the pad.
        group.addActor(drawingAreaBgImage);
        group.addActor(editingImageContainer);




        toolBar = new Group();
        toolBar.setPosition(0, toolBarY);
        toolBar.setSize(Gdx.graphics.getWidth(), toolBarHeight);
        group.addActor(toolBar);


        TextureRegion toolbarRegion = new TextureRegion(myAssetManager.get("themes/theme.png", Texture.class));
        toolbarRegion.setRegion(3,0,1,1);
        Image toolBarBg = new Image(toolbarRegion);
        toolBarBg.setSize(toolBar.getWidth(), toolBar.getHeight());
        toolBar.addActor(toolBarBg);


        TextureRegion endSpaceRegion = new TextureRegion(myAssetManager.get("themes/theme.png", Texture.class));
        endSpaceRegion.setRegion(4,0,1,1);
        Image endSpace = new Image(endSpaceRegion);
        // Fills the colour-chooser strip, from the top of the gesture margin up to the tool bar.
        endSpace.setY(gestureAvoidHeight);
        endSpace.setSize(Gdx.graphics.getWidth(), toolBarY - gestureAvoidHeight);
        group.addActor(endSpace);



        topBar = new Group();
        topBar.setPosition(0, Gdx.graphics.getHeight() - topBarHeight);
        topBar.setSize(Gdx.graphics.getWidth(), topBarHeight);
        group.addActor(topBar);


        TextureRegion topBarRegion = new TextureRegion(myAssetManager.get("themes/theme.png", Texture.class));
        topBarRegion.setRegion(3,0,1,1);
        Image topBarBg = new Image(topBarRegion);
        topBarBg.setSize(topBar.getWidth(), topBar.getHeight());
        topBar.addActor(topBarBg);





        undoButton = new UndoButton(toolBarHeight);
        toolBar.addActor(undoButton);

        redoButton = new RedoButton(toolBarHeight);
        topBar.addActor(redoButton);

        colorIndicator = new ColorIndicator(toolBarHeight);
        toolBar.addActor(colorIndicator);

        bookmarkedPalette = new BookmarkedPalette(colorIndicator);
        toolBar.addActor(bookmarkedPalette);

        // The palette is built with the indicator and then handed back to it, so the two reference
        // each other.
        colorIndicator.setBookmarkedPalette(bookmarkedPalette);


        brushButton = new BrushButton(toolBarHeight, this, group, drawingPadSize);
        toolBar.addActor(brushButton);

        {
            myAssetManager.load("buttons/buttons.atlas", TextureAtlas.class);
            myAssetManager.finishLoadingAsset("buttons/buttons.atlas");
            TextureAtlas buttonsAtlas = myAssetManager.get("buttons/buttons.atlas", TextureAtlas.class);

            // Copies brushButton's bounds as they are now, so the button must already be sized and
            // placed by its constructor. It is inserted before the button so the highlight draws
            // underneath it.
            Image brushSelectionBg = new Image(new TextureRegionDrawable(buttonsAtlas.findRegion("selected_button_bg")));
            brushSelectionBg.setSize(brushButton.getWidth(), brushButton.getHeight());
            brushSelectionBg.setPosition(brushButton.getX(), brushButton.getY());
            toolBar.addActorBefore(brushButton, brushSelectionBg);
        }


        patternBucketButton = new PatternBucketButton(toolBarHeight, this, group, drawingPadSize);
        topBar.addActor(patternBucketButton);

        {
            // Added after the button, so it draws on top of it. setTouchable(disabled) lets
            // scene2d's hit test skip it, so taps still reach patternBucketButton.
            Image stickerCircle = new Image (new TextureRegion(myAssetManager.get("buttons/buttons.atlas", TextureAtlas.class).findRegion("bookmarks_circle")));
            stickerCircle.setSize(patternBucketButton.getWidth(), patternBucketButton.getHeight());
            stickerCircle.setPosition(patternBucketButton.getX(), patternBucketButton.getY());
            stickerCircle.setTouchable(Touchable.disabled);
            topBar.addActor(stickerCircle);

            Image patternBucketSelectionBg = new Image(new TextureRegionDrawable(myAssetManager.get("buttons/buttons.atlas", TextureAtlas.class).findRegion("selected_button_bg")));
            patternBucketSelectionBg.setSize(patternBucketButton.getWidth(), patternBucketButton.getHeight());
            patternBucketSelectionBg.setPosition(patternBucketButton.getX(), patternBucketButton.getY());
            topBar.addActorBefore(patternBucketButton, patternBucketSelectionBg);
        }




        bucketButton = new BucketButton(toolBarHeight, this);
        toolBar.addActor(bucketButton);

        gradientButton = new GradientButton(toolBarHeight, this, drawingPadSize, group, bookmarkedPalette);
        toolBar.addActor(gradientButton);





        // Restores the last stored tool. Ids other than the four constants match no case, so no
        // tool is enabled.
        switch ( ColorjuSymmetric.getDataAccess().getToolId() ){
            case BRUSH_SELECTED_ID:
                brushButton.enable();
                break;
            case BUCKET_SELECTED_ID:
                bucketButton.enable();
                break;
            case GRADIENT_SELECTED_ID:
                gradientButton.enable();
                break;
            case PATTERN_SELECTED_ID:
                patternBucketButton.enable();
        }



        // The chooser's height is the strip between the gesture margin and the tool bar, and it
        // sits directly on the margin.
        hsvChooser = new HSVChooser(colorIndicator, toolBarY - gestureAvoidHeight);
        hsvChooser.setY(gestureAvoidHeight);
        pencilPalette = new PencilPalette(colorIndicator, hsvChooser);
        bookmarkedPalette.setHsvChooser(hsvChooser);

        nextPaletteButton = new NextPaletteButton(group, pencilPalette, hsvChooser, toolBar.getY()-gestureAvoidHeight);
        // Centres the button vertically in that strip. For example, strip 96–316 (220 px) and
        // button height 100 give y = 96 + 60 = 156.
        nextPaletteButton.setY(gestureAvoidHeight +  (toolBar.getY()-gestureAvoidHeight - nextPaletteButton.getHeight())*0.5f);
        group.addActor(nextPaletteButton);



        colorPickerIndicator = new ColorPickerIndicator(group);


        // touchableActor is added after image, so it sits above the picture in the container and
        // is hit first.
        touchableActor = new Actor();
        image = new EditingImage(touchableActor, editingImageContainer, colorIndicator, hsvChooser);

        editingImageContainer.addActor(image);
        editingImageContainer.addActor(touchableActor);



        // Stage scroll events go to the actor above the picture rather than to any other actor.
        setScrollFocusToImage();


        /*
         * Link undo and redo buttons to the editing image
         */
        {
            undoButton.setEditingImage(image);
            redoButton.setEditingImage(image);
        }





        doneButton = new DoneButton();

        // The save button is built around the done button, so doneButton must exist first.
        saveButton = new SaveButton(doneButton);





        /*
         * Add help
         */
        helper = new Helper(image, group, pencilPalette, nextPaletteButton, bucketButton, brushButton, gradientButton, patternBucketButton, undoButton, toolBar);
        // The help button takes saveButton's x as set by its constructor. That x is read before
        // saveButton joins topBar.
        topBar.addActor( new HelpButton(saveButton.getX(), helper) );
        topBar.addActor(doneButton);
        // Helper is constructed before doneButton is attached, so the done button is handed to it
        // afterwards.
        helper.setDoneButton(doneButton);
        topBar.addActor(saveButton);





        // Overlays are built once here and later only attached to or removed from group. Whatever
        // is added last draws above everything else in group.
        genInitialHelpOverlay();



        genSavingOverlay();
        genErrorOverlay();
        genOutOfMemoryOverlay();




        // Eight maps of 1,048,576 (1024·1024) entries each, plus one blank map, are allocated once
        // per screen and exposed publicly for other editing code.
        lineMaps = new Array<>();
        for( int i=0; i<8; i++ ){
            lineMaps.add(new boolean[1048576]);
        }
        blankLineMap = new boolean[1048576];




        // Added last in the constructor, so this cover draws over anything that reaches into the
        // bottom gesture margin.
        final TextureRegion gestureStripRegion = new TextureRegion(myAssetManager.get("themes/theme.png", Texture.class));
        gestureStripRegion.setRegion(5,0,1,1);
        final Image gestureStripCover = new Image(gestureStripRegion);
        gestureStripCover.setSize(Gdx.graphics.getWidth(), gestureAvoidHeight);
        group.addActor(gestureStripCover);

    }



    /**
     * Builds the overlay shown for 3 s after a failed PNG write. It has no listener, so only that
     * timed action removes it.
     */
    private void genErrorOverlay(){

        errorOverlay = new Group();

        final MyAssetManager myAssetManager = ColorjuSymmetric.getMyAssetManager();
        {
            myAssetManager.load("themes/theme.png", Texture.class);
            myAssetManager.finishLoadingAsset("themes/theme.png");

            final TextureRegion dimArea = new TextureRegion(myAssetManager.get("themes/theme.png", Texture.class));
            dimArea.setRegion(6,0,1,1);
            final Image dimAreaImage = new Image(dimArea);
            // Full-screen, touchable image with no listener. Because the overlay is added on top,
            // taps land on it rather than on the controls beneath.
            dimAreaImage.setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            errorOverlay.addActor(dimAreaImage);

            final TextureRegion bandBg = new TextureRegion(myAssetManager.get("themes/theme.png", Texture.class));
            bandBg.setRegion(0,0,1,1);
            final Image bandImage = new Image(bandBg);
            // A band 2.5 units tall, centred vertically. With unit 100 on a 1920-px screen it
            // spans y = 835 to 1085.
            bandImage.setSize(Gdx.graphics.getWidth(), UNIT_WIDTH * 2.5f);
            bandImage.setPosition(0, (Gdx.graphics.getHeight()*0.5f) - bandImage.getHeight()*0.5f  );
            errorOverlay.addActor(bandImage);



            errorLabel = new SuperLabel(ColorjuSymmetric.getLocalizer().getFontFile(), ColorjuSymmetric.getLocalizer().getLocalizedString("error_occurred_try_again"), (int)(UNIT_WIDTH*0.8f), new Color(-503322369), null, 0);
            // Zero size plus centre alignment at the screen centre makes the text centre on that
            // point, whatever its length.
            errorLabel.setSize(0,0);
            errorLabel.setAlignment(Align.center);
            errorLabel.setPosition(Gdx.graphics.getWidth()*0.5f, Gdx.graphics.getHeight()*0.5f );
            errorOverlay.addActor(errorLabel);
        }
    }


    /**
     * Same structure as the error overlay, with a 2-unit band and the localized "saving" text. It
     * stays up for the whole save.
     */
    private void genSavingOverlay(){

        savingOverlay = new Group();

        final MyAssetManager myAssetManager = ColorjuSymmetric.getMyAssetManager();
        {
            myAssetManager.load("themes/theme.png", Texture.class);
            myAssetManager.finishLoadingAsset("themes/theme.png");


            //Dimmed area
            final TextureRegion dimArea = new TextureRegion(myAssetManager.get("themes/theme.png", Texture.class));
            dimArea.setRegion(6,0,1,1);
            final Image dimAreaImage = new Image(dimArea);
            dimAreaImage.setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            savingOverlay.addActor(dimAreaImage);


            final TextureRegion bandBg = new TextureRegion(myAssetManager.get("themes/theme.png", Texture.class));
            bandBg.setRegion(0,0,1,1);
            final Image bandImage = new Image(bandBg);
            bandImage.setSize(Gdx.graphics.getWidth(), UNIT_WIDTH * 2f);
            bandImage.setPosition(0, (Gdx.graphics.getHeight()*0.5f) - bandImage.getHeight()*0.5f );
            savingOverlay.addActor( bandImage );


            savingLabel = new SuperLabel(ColorjuSymmetric.getLocalizer().getFontFile(), ColorjuSymmetric.getLocalizer().getLocalizedString("saving"), (int)(UNIT_WIDTH*0.8f), new Color(-503322369), null, 0);
            savingLabel.setSize(0,0);
            savingLabel.setAlignment(Align.center);
            savingLabel.setPosition(Gdx.graphics.getWidth()*0.5f, Gdx.graphics.getHeight()*0.5f );
            savingOverlay.addActor(savingLabel);



        }
    }


    /**
     * Builds the overlay shown when the pixmap cannot be read for lack of memory. It offers
     * leaving the screen without saving.
     */
    private void genOutOfMemoryOverlay(){

        outOfMemoryOverlay = new Group();

        final MyAssetManager myAssetManager = ColorjuSymmetric.getMyAssetManager();
        {
            myAssetManager.load("themes/theme.png", Texture.class);
            myAssetManager.finishLoadingAsset("themes/theme.png");

            final TextureRegion dimArea = new TextureRegion(myAssetManager.get("themes/theme.png", Texture.class));
            dimArea.setRegion(6,0,1,1);
            final Image dimAreaImage = new Image(dimArea);
            dimAreaImage.setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            // Unlike the other dim areas, a tap anywhere outside the button dismisses this
            // overlay.
            dimAreaImage.addListener(new ClickListener(){
                @Override
                public void clicked(final InputEvent event, final float x, final float y) {
                    outOfMemoryOverlay.remove();
                }
            });
            outOfMemoryOverlay.addActor(dimAreaImage);


            final TextureRegion bandBg = new TextureRegion(myAssetManager.get("themes/theme.png", Texture.class));
            bandBg.setRegion(0,0,1,1);
            final Image bandImage = new Image(bandBg);
            bandImage.setSize(Gdx.graphics.getWidth(), UNIT_WIDTH  * 2);
            bandImage.setPosition(0, (Gdx.graphics.getHeight()*0.5f) - bandImage.getHeight()*0.5f  );
            // Grows the band downward by two tool-bar heights and keeps its top edge in place.
            // With unit 100, tool bar 80 and screen height 1920: y 860, height 200 become y 700,
            // height 360, and the top stays at 1060.
            bandImage.setHeight(bandImage.getHeight()+toolBarHeight*2);
            bandImage.setY(bandImage.getY()-toolBarHeight*2);
            outOfMemoryOverlay.addActor(bandImage);






            outOfMemoryLabel = new SuperLabel(ColorjuSymmetric.getLocalizer().getFontFile(), ColorjuSymmetric.getLocalizer().getLocalizedString("out_of_memory"), (int)(UNIT_WIDTH*0.8f), new Color(-503322369), null, 0);
            outOfMemoryLabel.setSize(0,0);
            outOfMemoryLabel.setAlignment(Align.center);
            outOfMemoryLabel.setPosition(Gdx.graphics.getWidth()*0.5f, Gdx.graphics.getHeight()*0.5f );
            outOfMemoryOverlay.addActor(outOfMemoryLabel);


            outOfMemoryExitButton = new SuperTextButton(ColorjuSymmetric.getLocalizer().getFontFile(), ColorjuSymmetric.getLocalizer().getLocalizedString("exit_without_saving"), "buttons/buttons.atlas", "button", "button_on", (int)(toolBarHeight*0.8f), new Color(-503322369), null, 0){
                @Override
                public void onClick() {
                    // Leaves without saving: the overlay is removed and goBack() runs directly,
                    // bypassing save().
                    EditingScreen.this.outOfMemoryOverlay.remove();
                    EditingScreen.this.goBack();
                }
            };
            // Widens the button by one tool-bar height of padding and fixes its height to the bar
            // height.
            outOfMemoryExitButton.setSize(outOfMemoryExitButton.getWidth() + toolBarHeight, toolBarHeight);
            // Centred horizontally and raised half its own height above the band's lowered bottom
            // edge. Continuing the example: 700 + 40 = 740.
            outOfMemoryExitButton.setPosition((Gdx.graphics.getWidth()-outOfMemoryExitButton.getWidth())*0.5f, bandImage.getY() + outOfMemoryExitButton.getHeight()*0.5f  );
            outOfMemoryOverlay.addActor(outOfMemoryExitButton);


        }
    }










    /**
     * Builds the first-run overlay: a dim screen with a large help button that, when tapped,
     * removes the overlay and starts the guided help.
     */
    private void genInitialHelpOverlay(){

        initialHelp = new Group();

        final MyAssetManager myAssetManager = ColorjuSymmetric.getMyAssetManager();
        {
            myAssetManager.load("themes/theme.png", Texture.class);
            myAssetManager.finishLoadingAsset("themes/theme.png");




            //Dimmed area
            final TextureRegion dimArea = new TextureRegion(myAssetManager.get("themes/theme.png", Texture.class));
            dimArea.setRegion(6,0,1,1);
            final Image dimAreaImage = new Image(dimArea);
            dimAreaImage.setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            // The dim area has no listener, so only the help button dismisses this overlay.
            initialHelp.addActor(dimAreaImage);

            float buttonWidth = UNIT_WIDTH * 1.5f;
            SuperImageButton helpButton = new SuperImageButton("buttons/buttons.atlas", "help", "help_on", buttonWidth, buttonWidth){
                @Override
                public void onClick() {
                    EditingScreen.this.initialHelp.remove();
                    EditingScreen.this.helper.start();
                }
            };
            // The button is 1.5 units square, centred on the screen.
            helpButton.setPosition((Gdx.graphics.getWidth()*0.5f)-(buttonWidth*0.5f),(Gdx.graphics.getHeight()*0.5f)-(buttonWidth*0.5f));
            initialHelp.addActor(helpButton);

            myAssetManager.load("buttons/buttons.atlas", TextureAtlas.class);
            myAssetManager.finishLoadingAsset("buttons/buttons.atlas");
            TextureAtlas buttonsAtlas = myAssetManager.get("buttons/buttons.atlas", TextureAtlas.class);

            Image helpButtonFrame = new Image(new TextureRegionDrawable(buttonsAtlas.findRegion("button_two")));
            // The frame is one pad larger on every side. For example, unit 100 gives a 150 px
            // button and a 160 px frame shifted 5 px down and left. It is inserted before the
            // button so it draws underneath.
            float framePad = UNIT_WIDTH * 0.05f;
            float frameSize = buttonWidth + framePad + framePad;
            helpButtonFrame.setSize(frameSize, frameSize);
            helpButtonFrame.setPosition(helpButton.getX() - framePad, helpButton.getY() -framePad);
            initialHelp.addActorBefore(helpButton, helpButtonFrame);

            myAssetManager.load("help/painting.png", Texture.class, Util.getTextureParamLinear());
            myAssetManager.finishLoadingAsset("help/painting.png");
            Image painting = new Image( myAssetManager.get("help/painting.png", Texture.class) );
            painting.setSize(helpButton.getWidth(), helpButton.getWidth());
            painting.setTouchable(Touchable.disabled);
            // The painting's top edge sits a quarter of the button height above the button's
            // bottom. With a 150 px button it overlaps the lowest 37.5 px and hangs 112.5 px
            // below. Being untouchable, it does not block taps on the overlapped part.
            painting.setPosition(helpButton.getX(), helpButton.getY()+helpButton.getHeight()*0.25f-painting.getHeight());
            initialHelp.addActor(painting);

        }
    }




    /**
     * Opens the after-effects screen with the current image and ids, once any pending edits are
     * saved. If nothing was edited, that happens immediately.
     */
    public void onDone() {
        save(new Runnable() {
            @Override
            public void run() {
                ColorjuSymmetric.getScreens().afterEffectsScreen.show(EditingScreen.this, image, imageId, catId, fileNameId);
            }
        });
    }



    public void setScrollFocusToImage(){
        stage.setScrollFocus(touchableActor);
    }




    /**
     * Frame-rate counters; render() resets them about once a second.
     */
    private int slowFrames;
    private int totalFrames;
    private float elapsedTime;
    private int fps;

    @Override
    public void render(final float delta) {
        super.render(delta);

        /*
         * Monitor FPS
         */
        fps = (int) (1f/Gdx.graphics.getDeltaTime());
        if( fps < 56 ){
            slowFrames++;
        }
        totalFrames++;
        elapsedTime += delta;
        // Prints slow and total frames for the last window of just over a second. Resetting to 0
        // discards the overshoot, so windows are slightly longer than 1 s.
        if( elapsedTime > 1f ){
            elapsedTime = 0;
            System.out.println(slowFrames + " ~ " + totalFrames);
            slowFrames = 0;
            totalFrames = 0;
        }

    }

    /**
     * Each enable method disables the other three tool buttons, so exactly one stays marked, then
     * records the choice in the global tools.
     */
    public void enableGradient() {
        bucketButton.disable();
        brushButton.disable();
        patternBucketButton.disable();
        ColorjuSymmetric.getTools().setPickedToolToGradient();
    }

    public void enableBrush() {
        bucketButton.disable();
        gradientButton.disable();
        patternBucketButton.disable();
        // Brush and pattern tools carry their button's current opacity into the picked tool.
        ColorjuSymmetric.getTools().setPickedToolToSelectedBrush(brushButton.getOpacity());
    }

    public float getBrushSize() {
        return brushButton.getSize();
    }

    public void enableBucket() {
        brushButton.disable();
        gradientButton.disable();
        patternBucketButton.disable();
        ColorjuSymmetric.getTools().setPickedToolToBucket();
    }

    public void enablePatternBucket() {
        brushButton.disable();
        gradientButton.disable();
        bucketButton.disable();
        ColorjuSymmetric.getTools().setPickedToolToSelectedPattern(patternBucketButton.getOpacity());
    }















    /**
     * Entry from the gallery. It clears imagesScreen so goBack() returns to the gallery and asks
     * it to reload the saved file.
     */
    void show(final GalleryScreen galleryScreen, final int catId, final int imageId, final long fileNameId) {
        this.galleryScreen = galleryScreen;
        this.imagesScreen = null;
        show(catId, imageId, fileNameId);
    }

    /**
     * Entry from the images screen. It clears galleryScreen so goBack() returns here.
     */
    void show(final ImagesScreen imageScreen, final int catId, final int imageId, final long fileNameId) {
        this.imagesScreen = imageScreen;
        this.galleryScreen = null;
        show(catId,imageId,fileNameId);
    }


    /*
     * SHOW FUNCTIONS
     */
    private void show(final int catId,
                      final int imageId,
                      final long fileNameId){

        // Stops any help run left over from an earlier visit before state is reset.
        helper.removeHelp();

        this.catId = catId;
        this.imageId = imageId;
        this.fileNameId = fileNameId;
        // Returns the save button to its unedited state for the newly opened picture.
        saveButton.reset();

        // Restores default opacities and closes any brush, pattern or gradient editor panels
        // without animation.
        brushButton.resetOpacity();
        brushButton.removeBrushChooserQuick();
        patternBucketButton.resetOpacity();
        patternBucketButton.removePatternChooserQuick();
        gradientButton.removeGradientEditorQuick();


        if( !ColorjuSymmetric.getDataAccess().didHelpPlayed() )
            group.addActor(initialHelp);

        // The screen becomes current only after all ids and state are in place.
        ColorjuSymmetric.getScreens().setScreen(this);
    }












    @Override
    public void onBackPressed() {
        System.err.println("on back pressed...");

        // Back is ignored while help, an error, a save or the out-of-memory overlay is showing.
        // This prevents leaving during a save or while pending timed removals are still queued.
        if( helper.hasParent() ){
            System.err.println("can't back while help is being played!!!");
            return;
        }

        if( errorOverlay.hasParent() ){
            System.err.println("can't back with errorOverlay!!!");
            return;
        }

        if( savingOverlay.hasParent() ){
            System.err.println("can't back during saving!!!");
            return;
        }

        if( outOfMemoryOverlay.hasParent() ){
            System.err.println("can't back during out of memory!!!");
            return;
        }

        // Leaves only after a successful save, or immediately if there are no edits. A failed read
        // or write never runs this callback, so the user stays on the screen.
        save(new Runnable() {
            @Override
            public void run() {
                goBack();

                if( initialHelp.hasParent() ){
                    System.err.println("back with help not played...");
                }else{
                    ColorjuSymmetric.showVideoAd();
                }
            }
        });
    }

    /**
     * If both return targets are null, this does nothing. The gallery is told fileNameId, which
     * the save just completed may have assigned.
     */
    private void goBack(){
        if( imagesScreen != null ) {
            ColorjuSymmetric.getScreens().setScreen(imagesScreen);
        }else if( galleryScreen != null ){
            galleryScreen.reloadEditableImgs(fileNameId);
            ColorjuSymmetric.getScreens().setScreen(galleryScreen);
        }
    }







    /**
     * For example, catId 3 and imageId 12 give "colorju_symmetric.editables/3/12".
     */
    public String getEditableImageDirPath(int catId, int imageId){
        return editableFolder + "/" + catId + "/" + imageId;
    }





    /**
     * Forwarded to the save button so it can show that unsaved changes exist.
     */
    public void onEdited() {
        saveButton.onEdited();
    }






    /*
     * SAVING:
     */
    public void save(){
        // Saves on the normal, threaded path with no follow-up action.
        save(doNothing);
    }
    private void save(final Runnable onSaved){
        save(onSaved, false);
    }
    private final Runnable doNothing = new Runnable() {
        @Override
        public void run() {}
    };
    private void save(final Runnable onSaved, final boolean revivableSave){

        // With no edits, the callback runs at once on the caller's thread, and no overlay or file
        // work happens.
        if( !image.isEdited() ){
            onSaved.run();
            return;
        }


        // The overlay is attached before any pixmap work and is removed only by the success, error
        // or out-of-memory paths.
        group.addActor(savingOverlay);

        //Unless saving directly, the file is written on another thread.
        Runnable readPixmapRunnable = new Runnable() {
            @Override
            public void run() {


                Pixmap pixmap;
                try{
                    // The read happens inside the posted runnable, so on the normal path it runs
                    // on the render thread.
                    pixmap = image.getPixmap();

                }catch(OutOfMemoryError e){
                    //out of memory
                    savingOverlay.remove();

                    group.addActor(outOfMemoryOverlay);
                    // Clearing earlier actions keeps an older pending removal from cutting this 3
                    // s display short.
                    outOfMemoryOverlay.clearActions();
                    outOfMemoryOverlay.addAction(Actions.sequence(
                            Actions.delay(3f),
                            new Action() {
                                @Override
                                public boolean act(final float delta) {
                                    outOfMemoryOverlay.remove();
                                    return true;
                                }
                            }
                    ));
                    // Returns without writing or running onSaved, so the saving flow ends here and
                    // the save button still shows edits.
                    return;
                }



                final Pixmap pixmapToSave = pixmap;


                Runnable writeRunnable = new Runnable() {
                    @Override
                    public void run() {
                        String editableImageDirName = getEditableImageDirPath(catId, imageId);
                        FileHandle editableImageDir;
                        // Desktop saves under external storage, every other platform under local
                        // storage. getEditableImageDirPath() supplies the same relative path for
                        // both.
                        if( Gdx.app.getType() == Application.ApplicationType.Desktop )
                            editableImageDir = Gdx.files.external(editableImageDirName);
                        else
                            editableImageDir = Gdx.files.local(editableImageDirName);

                        if( !editableImageDir.exists() )
                            editableImageDir.mkdirs();


                        String editableFileName;
                        // The first save of a new picture takes a fresh id from data access and
                        // keeps it in the field. For example, an id of 57 writes "57.png", and
                        // later saves reuse that name.
                        if( fileNameId == -1 ) {
                            fileNameId = ColorjuSymmetric.getDataAccess().getImgNaming();
                            editableFileName = fileNameId + ".png";
                        }else{
                            editableFileName = fileNameId + ".png";
                        }


                        FileHandle editableFile;
                        if( Gdx.app.getType() == Application.ApplicationType.Desktop )
                            editableFile = Gdx.files.external(editableImageDirName + "/" + editableFileName);
                        else
                            editableFile = Gdx.files.local(editableImageDirName + "/" + editableFileName);

                        try {
                            /*
                             * Writing can fail, e.g. for an invalid path or without write permission.
                             */
                            PixmapIO.writePNG(editableFile , pixmapToSave);
                            System.err.println("saved to:" + editableFile.file().getAbsolutePath());
                        }catch( Exception e ){
                            System.out.println("[ERROR!] writing file:" + e.getMessage());

                            // On a write failure the callback is skipped, the pixmap is disposed
                            // and, on the render thread, the error overlay is shown and the saving
                            // overlay removed. The save button is not reset, so the image still
                            // counts as unsaved.
                            pixmapToSave.dispose();


                            // The failure branch may be on the worker thread, so the overlay
                            // changes are posted back to the render thread.
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    group.addActor(errorOverlay);
                                    errorOverlay.clearActions();
                                    errorOverlay.addAction(Actions.sequence(
                                            Actions.delay(3f),
                                            new Action() {
                                                @Override
                                                public boolean act(final float delta) {
                                                    errorOverlay.remove();
                                                    return true;
                                                }
                                            }
                                    ));
                                    savingOverlay.remove();
                                }
                            });
                            return;
                        }



                        // Reached only after a successful write. The pixmap is freed here or in
                        // the failure branch, but never in both.
                        pixmapToSave.dispose();

                        System.err.println("check line 2018-4-2-11:45");


                        // Refreshes the images screen for this picture, clears the saving state,
                        // and then runs the caller's continuation, such as leaving or opening
                        // after-effects.
                        Runnable successRunnable = new Runnable() {
                            @Override
                            public void run() {

                                /*
                                 * ImagesScreen can reload editable images.
                                 */
                                if( imagesScreen != null ) {
                                    imagesScreen.reloadEditableImgs(EditingScreen.this.imageId);
                                }

                                savingOverlay.remove();
                                saveButton.reset();

                                System.err.println("check line 2018-4-2-11:41");
                                onSaved.run();
                                System.err.println("check line 2018-4-2-11:42");
                            }
                        };

                        // On a revivable save this runs inline on the caller's thread. Otherwise
                        // it is posted, so UI changes happen on the render thread.
                        if( revivableSave )
                            successRunnable.run();
                        else
                            Gdx.app.postRunnable(successRunnable);
                    }
                };

                // A revivable save writes on the current thread; a normal save writes on a new
                // thread so the frame loop is not blocked.
                if( revivableSave )
                    writeRunnable.run();
                else
                    new Thread(writeRunnable).start();
            }
        };

        // A revivable save runs the whole chain inline, so the file is written before this call
        // returns. A normal save defers the read to the render thread's runnable queue.
        if( revivableSave )
            readPixmapRunnable.run();
        else
            Gdx.app.postRunnable(readPixmapRunnable);
    }



    /**
     * Assigned once in the constructor: eight 1024·1024 maps and one spare blank map.
     */
    public final Array<boolean[]> lineMaps;
    public final boolean [] blankLineMap;





    /**
     * Delegates to the editing image.
     */
    public float getEICWidth() {
        return image.getEICWidth();
    }



    @Override
    public void pause() {
        super.pause();
        // Saves synchronously, so the write completes before pause() returns. Exceptions are
        // printed rather than propagated.
        try {
            save(doNothing, true);
        }catch( Exception e ){
            e.printStackTrace();
        }
    }





    @Override
    public void dispose() {
        // After the base screen is disposed, each component here that has a dispose method
        // releases its resources.
        super.dispose();

        image.dispose();
        hsvChooser.dispose();
        pencilPalette.dispose();
        colorIndicator.dispose();
        bookmarkedPalette.dispose();
        savingLabel.dispose();
        errorLabel.dispose();
        outOfMemoryLabel.dispose();
        outOfMemoryExitButton.dispose();
        doneButton.dispose();
        saveButton.dispose();

        brushButton.dispose();
        gradientButton.dispose();
        patternBucketButton.dispose();

        helper.dispose();

    }






    /**
     * Adds nothing on this screen.
     */
    @Override
    public void addPremiumButton() {
    }






    /**
     * Tool ids read back through getToolId() and matched in the constructor to pick the initial
     * tool.
     */
    public static final int BRUSH_SELECTED_ID           = 0;

    public static final int BUCKET_SELECTED_ID          = 1;

    public static final int GRADIENT_SELECTED_ID        = 2;

    public static final int PATTERN_SELECTED_ID         = 3;






}
