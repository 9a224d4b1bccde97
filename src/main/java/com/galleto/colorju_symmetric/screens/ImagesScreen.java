/*
 * Shows a vertically scrolling list of line-art pictures from one asset folder and lets the user
 * open, page through and manage the colorings saved for each. The constructor lists the folder's
 * .crv files and lays out a placeholder square and a loading spinner for each. It then starts a
 * chain that decodes one file at a time on a background thread and builds an EditableImage on the
 * render thread; that step then starts the next lower index. Each EditableImage reads its saved
 * colorings from storage newest first and shows one behind its line art, and tapping it opens a
 * popup whose buttons act on the shared field editPopupEditableImage. hide pauses the chain after
 * the current load, show resumes it, and dispose stops it through the disposed flag.
 */
package com.galleto.colorju_symmetric.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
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
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.galleto.colorju_symmetric.ColorjuSymmetric;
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
 * Owns the GL resources of every loaded EditableImage and every popup button; dispose releases
 * both together.
 */
public class ImagesScreen extends SuperBackableScreen {

    public static final int imagePerPage=8;

    /**
     * Category id handed to each EditableImage, which looks up its saved files per category and
     * image.
     */
    private final int catId;
    /**
     * Gives the anonymous button handlers a reference to the screen, where a plain this would name
     * the button itself.
     */
    private final ImagesScreen thisScreen;

    /**
     * Pairs a .crv asset with the number parsed from its name; the id is a boxed Integer so the
     * sort can call compareTo on it.
     */
    private class FileData{
        private final Integer id;
        private final FileHandle file;
        private FileData(int id, FileHandle file) {
            this.id = id;
            this.file = file;
        }
    }

    /**
     * Sorted by id, highest first. An entry's index fixes its slot: the placeholder, spinner and
     * finished picture all sit at y = index * (imgWidth + padingX).
     */
    private final Array<FileData> fileDatas;
    /**
     * Each picture is a square as wide as the screen.
     */
    private final float imgWidth;
    private final Group containerScrollable;
    /**
     * Indexed like fileDatas, so a finished load removes the spinner at its own index.
     */
    private final Array<MySprite> loadingSprites;
    /**
     * Holds only pictures whose load has finished, in load order (highest index first), so
     * positions here don't match fileDatas indices.
     */
    private final Array<EditableImage> editableImages;
    /**
     * Decodes unprefixed files, and for every file also builds the boolean line map through blur.
     */
    private final Loader loader;
    private final LoaderMandala loaderMandala;
    private final LoaderSymmetric loaderSymmetric;
    private final LoaderSymmetricHalf loaderSymmetricHalf;
    private final LoaderSymmetricHalfHalf loaderSymmetricHalfHalf;
    /**
     * Read on the render thread by posted load results; once it is true, results are freed instead
     * of shown and the chain ends.
     */
    boolean disposed=false;
    private final Array<Disposable> disposables=new Array<Disposable>();
    /**
     * padingX is also the vertical gap between stacked pictures; padingY spaces the popup buttons.
     */
    private final float padingX, padingY;
    private boolean pauseLoading=false;
    /**
     * Holds the next step of the load chain when a load finished while the screen was hidden; show
     * runs it once and clears it.
     */
    private Runnable loadingRestarter=null;

    ImagesScreen(String dir,final int catId){
        // Paddings must be set before genEditPopup, which sizes every button from padingX.
        padingX=EditingScreen.UNIT_WIDTH*0.2f;
        padingY=EditingScreen.UNIT_WIDTH*0.1f;

        this.catId=catId;
        System.err.println("showing images of:"+dir+" cat:"+this.catId);

        thisScreen=this;

        genEditPopup();

        MyAssetManager myAssetManager=ColorjuSymmetric.getMyAssetManager();
        // Loads the theme texture synchronously so that get can be called right after.
        myAssetManager.load("themes/theme.png", Texture.class);
        myAssetManager.finishLoadingAsset("themes/theme.png");

        TextureRegion backGroundTextureRegion=new TextureRegion(myAssetManager.get("themes/theme.png",Texture.class));
        // Stretches a single texel of the theme texture over the whole screen as a flat
        // background.
        backGroundTextureRegion.setRegion(3,0,1,1);
        Image backGround=new Image(backGroundTextureRegion);
        backGround.setSize(Gdx.graphics.getWidth(),Gdx.graphics.getHeight());
        group.addActor(backGround);

        // internal lists the packaged asset folder; entries whose extension isn't crv are skipped.
        FileHandle[] fileHandles=Gdx.files.internal(dir).list();
        this.fileDatas=new Array<FileData>();

        for (int i=0;i<fileHandles.length;++i){
            final FileHandle file=fileHandles[i];
            if (file.extension().equals("crv"))
            {
                // nameWithoutExtension drops only the last extension, so mandala.12.crv gives
                // mandala.12, and the second dot-separated part, 12, becomes the id. Names must
                // carry such a numeric second part, or the constructor throws here.
                fileDatas.add(new FileData(Integer.valueOf(file.nameWithoutExtension().split("\\.")[1]),file));
            }
        }

        // Descending, since o2 is compared to o1: ids 3, 7, 5 become 7, 5, 3, and index 0 holds
        // the highest id.
        fileDatas.sort(new Comparator<FileData>() {
            @Override
            public int compare(FileData o1, FileData o2) {
                return o2.id.compareTo(o1.id);
            }
        });


        this.imgWidth =Gdx.graphics.getWidth();
        containerScrollable=new Group();

        myAssetManager.load("themes/theme.png", Texture.class);
        myAssetManager.finishLoadingAsset("themes/theme.png");

        TextureRegion imgBackGroundTextureRegion=new TextureRegion(myAssetManager.get("themes/theme.png",Texture.class));
        // A different texel than the screen background, used as the square shown in each slot
        // until its picture loads.
        imgBackGroundTextureRegion.setRegion(1,0,1,1);


        for (int i=0;i<fileDatas.size;++i){
            Image imgBackGround=new Image(new TextureRegionDrawable(imgBackGroundTextureRegion));
            imgBackGround.setSize(imgWidth, imgWidth);
            // Stacked bottom-up in scene2d's y-up space: with a width of 1080 and padingX of 20,
            // the slots sit at y 0, 1100, 2200.
            imgBackGround.setPosition(0,i*(imgWidth + padingX));
            containerScrollable.addActor(imgBackGround);
        }

        //loading indicators, removed once each image is ready
        loadingSprites=new Array<MySprite>();
        // The spinner is a tenth of the picture width and is centered in its slot.
        float spritesWidth=imgWidth*0.1f;
        for (int i=0;i<fileDatas.size;++i){
            MySprite mySprite=new MySprite("sprites/loading.png",2,8,0,0.03f,true);
            mySprite.setSize(spritesWidth,spritesWidth);
            mySprite.setPosition(imgWidth*0.5f-spritesWidth*0.5f,i*(imgWidth + padingX)+imgWidth*0.5f-spritesWidth*0.5f);
            containerScrollable.addActor(mySprite);
            loadingSprites.add(mySprite);
        }

        // Content height is n pictures plus n-1 gaps; for example, 3 files of 1080 with a gap of
        // 20 give 3280.
        ScrollPane scrollPane=Util.genScrollPane(containerScrollable,0,null,
                Gdx.graphics.getWidth(),Gdx.graphics.getHeight(),
                fileDatas.size*imgWidth+(fileDatas.size-1)*padingX,
                true);
        group.addActor(scrollPane);


        editableImages=new Array<EditableImage>();

        loader=new Loader();
        loaderMandala=new LoaderMandala();
        loaderSymmetric=new LoaderSymmetric();
        loaderSymmetricHalf=new LoaderSymmetricHalf();
        loaderSymmetricHalfHalf=new LoaderSymmetricHalfHalf();

        // Starts the chain at the last index, the slot with the lowest id and the highest y; each
        // finished load continues with index-1 down to 0. With no files this is loadImage(-1),
        // which returns at once.
        loadImage(fileDatas.size-1);
    }

    /**
     * Shared by Save to album and Share. It loads the popup target's line texture, line map and
     * current coloring into the editing screen's image and opens the editing screen with the saved
     * file id. It then shows the after-effects screen on that same image object.
     */
    private void goToAfterEffectScreen(){
        ColorjuSymmetric.getScreens().editingScreen.image.reset(editPopupEditableImage.lineTexture,editPopupEditableImage.lineMap,editPopupEditableImage.editableTexture);
        ColorjuSymmetric.getScreens().editingScreen.show(thisScreen,editPopupEditableImage.catId,editPopupEditableImage.imageId,
                editPopupEditableImage.fileNameId);
        ColorjuSymmetric.getScreens().afterEffectsScreen.show(thisScreen,ColorjuSymmetric.getScreens().editingScreen.image/*get editable img*/,
                editPopupEditableImage.imageId,editPopupEditableImage.catId,
                editPopupEditableImage.fileNameId);
    }

    /**
     * editPopup is the full-screen overlay with a backdrop; editPopupContainer holds the panel and
     * the buttons and is rebuilt on each addPopup.
     */
    private Group editPopup, editPopupContainer;
    private Image editPopupBGImage;
    private SuperTextButton editPopupCloseButton,editPopupSaveToAlbumButton,editPopupShareButton,
            editPopupDuplicateButton,editPopupStartNewButton,editPopupContinueButton,
            editPopupDeleteButton;
    private SuperTextButton editPopupDeleteForeverButton;
    /**
     * Creates the overlay and all eight buttons once. Every handler works on
     * editPopupEditableImage, so addPopup must set it before the popup is shown. Buttons get the
     * full width minus padingX on each side; addPopup sets their y.
     */
    private void genEditPopup(){
        editPopup=new Group();

        MyAssetManager myAssetManager=ColorjuSymmetric.getMyAssetManager();
        myAssetManager.load("themes/theme.png", Texture.class);
        myAssetManager.finishLoadingAsset("themes/theme.png");

        TextureRegion backGroundTextureRegion=new TextureRegion(myAssetManager.get("themes/theme.png",Texture.class));
        // The backdrop is another single texel, stretched over the whole screen behind the panel.
        backGroundTextureRegion.setRegion(6,0,1,1);
        Image backGround=new Image(backGroundTextureRegion);
        backGround.setSize(Gdx.graphics.getWidth(),Gdx.graphics.getHeight());
        editPopup.addActor(backGround);

        // Tapping the backdrop outside the panel closes the popup.
        backGround.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                editPopup.remove();
            }
        });

        editPopupContainer=new Group();

        editPopup.addActor(editPopupContainer);

        Localizer localizer=ColorjuSymmetric.getLocalizer();
        editPopupCloseButton=new SuperTextButton(localizer.getFontFile(),
                localizer.getLocalizedString("close"),
                "buttons/buttons.atlas","button_two","button_on",
                (int)(EditingScreen.toolBarHeight*0.8f), new Color(0xe1ffe8ff),
                null, 0){
            @Override
            public void onClick() {
                editPopup.remove();
            }
        };
        editPopupCloseButton.setSize(Gdx.graphics.getWidth()-padingX*2,EditingScreen.toolBarHeight);
        editPopupCloseButton.setX(padingX);
        // Registered so that dispose releases the button; every popup button is registered the
        // same way.
        disposables.add(editPopupCloseButton);

        editPopupSaveToAlbumButton=new SuperTextButton(localizer.getFontFile(),
                localizer.getLocalizedString("save_to_album"),
                "buttons/buttons.atlas","button_two","button_on",
                (int)(EditingScreen.toolBarHeight*0.8f), new Color(0xe1ffe8ff),
                null, 0){
            @Override
            public void onClick() {
                System.err.println("save to album...");

                goToAfterEffectScreen();
                editPopup.remove();
            }
        };
        editPopupSaveToAlbumButton.setSize(Gdx.graphics.getWidth()-padingX*2,EditingScreen.toolBarHeight);
        editPopupSaveToAlbumButton.setX(padingX);
        disposables.add(editPopupSaveToAlbumButton);

        editPopupShareButton=new SuperTextButton(localizer.getFontFile(),
                localizer.getLocalizedString("share"),
                "buttons/buttons.atlas","button_two","button_on",
                (int)(EditingScreen.toolBarHeight*0.8f), new Color(0xe1ffe8ff),
                null, 0){
            @Override
            public void onClick() {
                System.err.println("share...");

                goToAfterEffectScreen();
                editPopup.remove();
            }
        };
        editPopupShareButton.setSize(Gdx.graphics.getWidth()-padingX*2,EditingScreen.toolBarHeight);
        editPopupShareButton.setX(padingX);
        disposables.add(editPopupShareButton);

        editPopupDuplicateButton=new SuperTextButton(localizer.getFontFile(),
                localizer.getLocalizedString("duplicate"),
                "buttons/buttons.atlas","button_two","button_on",
                (int)(EditingScreen.toolBarHeight*0.8f), new Color(0xe1ffe8ff),
                null, 0){
            @Override
            public void onClick() {
                System.err.println("duplicate...");

                // Like Continue, but passes -1L as the file id in place of fileNameId; -1 is the
                // value EditableImage holds when it has no saved file.
                ColorjuSymmetric.getScreens().editingScreen.image.reset(editPopupEditableImage.lineTexture,
                        editPopupEditableImage.lineMap,editPopupEditableImage.editableTexture);
                ColorjuSymmetric.getScreens().editingScreen.show(thisScreen,editPopupEditableImage.catId,
                        editPopupEditableImage.imageId,-1L);

                editPopup.remove();
            }
        };
        editPopupDuplicateButton.setSize(Gdx.graphics.getWidth()-padingX*2,EditingScreen.toolBarHeight);
        editPopupDuplicateButton.setX(padingX);
        disposables.add(editPopupDuplicateButton);

        editPopupStartNewButton=new SuperTextButton(localizer.getFontFile(),
                localizer.getLocalizedString("start_new"),
                "buttons/buttons.atlas","button_two","button_on",
                (int)(EditingScreen.toolBarHeight*0.8f), new Color(0xe1ffe8ff),
                null, 0){
            @Override
            public void onClick() {
                System.err.println("start new...");

                // Passes null as the coloring texture, so the editor gets only the line art and
                // the line map, again with file id -1L.
                ColorjuSymmetric.getScreens().editingScreen.image.reset(editPopupEditableImage.lineTexture,
                        editPopupEditableImage.lineMap,null);
                ColorjuSymmetric.getScreens().editingScreen.show(thisScreen,editPopupEditableImage.catId,
                        editPopupEditableImage.imageId,-1L);

                editPopup.remove();
            }
        };
        editPopupStartNewButton.setSize(Gdx.graphics.getWidth()-padingX*2,EditingScreen.toolBarHeight);
        editPopupStartNewButton.setX(padingX);
        disposables.add(editPopupStartNewButton);

        editPopupContinueButton=new SuperTextButton(localizer.getFontFile(),
                localizer.getLocalizedString("continue"),
                "buttons/buttons.atlas","button_two","button_on",
                (int)(EditingScreen.toolBarHeight*0.8f), new Color(0xe1ffe8ff),
                null, 0){
            @Override
            public void onClick() {
                System.err.println("continue...");


                // Passes the coloring texture together with its fileNameId. When the picture has
                // no saved file, editableTexture is null and fileNameId is -1.
                ColorjuSymmetric.getScreens().editingScreen.image.reset(editPopupEditableImage.lineTexture,
                        editPopupEditableImage.lineMap,editPopupEditableImage.editableTexture);
                ColorjuSymmetric.getScreens().editingScreen.show(thisScreen,editPopupEditableImage.catId,
                        editPopupEditableImage.imageId,editPopupEditableImage.fileNameId);

                editPopup.remove();
            }
        };
        editPopupContinueButton.setSize(Gdx.graphics.getWidth()-padingX*2,EditingScreen.toolBarHeight);
        editPopupContinueButton.setX(padingX);
        disposables.add(editPopupContinueButton);

        editPopupDeleteButton=new SuperTextButton(localizer.getFontFile(),
                localizer.getLocalizedString("delete"),
                "buttons/buttons.atlas","button_two","button_on",
                (int)(EditingScreen.toolBarHeight*0.8f), new Color(0xe1ffe8ff),
                null, 0){
            @Override
            public void onClick() {
                System.err.println("delete...");

                // Doesn't delete yet: it reopens the popup in confirm mode for the same picture,
                // which offers only Close and Delete forever.
                editPopup.remove();
                addPopup(editPopupEditableImage,true);
            }
        };
        editPopupDeleteButton.setSize(Gdx.graphics.getWidth()-padingX*2,EditingScreen.toolBarHeight);
        editPopupDeleteButton.setX(padingX);
        disposables.add(editPopupDeleteButton);

        editPopupDeleteForeverButton=new SuperTextButton(localizer.getFontFile(),
                localizer.getLocalizedString("delete_forever"),
                "buttons/buttons.atlas","button_two","button_on",
                (int)(EditingScreen.toolBarHeight*0.8f), new Color(0xe1ffe8ff),
                null, 0){
            @Override
            public void onClick() {
                System.err.println("delete forever ...");

                // Runs the picture's current deleteRunnable, which removes the coloring file now
                // on screen from storage.
                editPopupEditableImage.delete();

                editPopup.remove();
            }
        };
        editPopupDeleteForeverButton.setSize(Gdx.graphics.getWidth()-padingX*2,EditingScreen.toolBarHeight);
        editPopupDeleteForeverButton.setX(padingX);
        disposables.add(editPopupDeleteForeverButton);

        // Uses the same texel as the screen background for the panel behind the buttons; addPopup
        // sets its height for each popup.
        TextureRegion popupPanelRegion=new TextureRegion(myAssetManager.get("themes/theme.png",Texture.class));
        popupPanelRegion.setRegion(3,0,1,1);
        editPopupBGImage=new Image(popupPanelRegion);
        editPopupBGImage.setWidth(Gdx.graphics.getWidth());

    }

    /**
     * One link of the sequential load chain. Decoding runs on a new thread, GL work runs on the
     * render thread through postRunnable, and the next link starts only from there. As a result,
     * at most one background thread uses the loaders at any time. Below index 0 the chain ends.
     */
    private void loadImage(final int index){
        if (index<0){
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {

                final Pixmap pixmap;
                // Prefix order matters: symmetricHH must be tested before symmetricH, and both
                // before symmetric, because startsWith on a shorter prefix also matches the longer
                // names.
                if (fileDatas.get(index).file.name().startsWith("mandala")){
                    pixmap=loaderMandala.load(
                            fileDatas.get(index).file.path(),
                            null, 1024, 1024);
                }
                else if (fileDatas.get(index).file.name().startsWith("symmetricHH")){
                    pixmap=loaderSymmetricHalfHalf.load(
                            fileDatas.get(index).file.path(),
                            null, 1024, 1024);
                }
                else if (fileDatas.get(index).file.name().startsWith("symmetricH")){
                    pixmap=loaderSymmetricHalf.load(
                            fileDatas.get(index).file.path(),
                            null, 1024, 1024);
                }
                else if (fileDatas.get(index).file.name().startsWith("symmetric")){
                    pixmap=loaderSymmetric.load(
                            fileDatas.get(index).file.path(),
                            null, 1024, 1024);
                }
                else{
                    pixmap=loader.load(
                            fileDatas.get(index).file.path(),
                            null, 1024, 1024);
                }
                // The line map always comes from the plain loader, whichever loader decoded the
                // pixmap.
                final boolean[] lineMap=loader.blur(pixmap,index);

                // Creating a Texture needs the GL context, so the rest of this step runs on the
                // render thread.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // The screen may have been disposed during decoding; in that case the
                        // pixmap is freed and no further link is started.
                        if (disposed){
                            pixmap.dispose();
                            System.err.println("loading in ImagesScreen stopped as disposed...");
                            return;
                        }

                        // The texture is uploaded from the pixmap here, and the pixmap is then
                        // disposed.
                        EditableImage editableImage=new EditableImage(lineMap,new Texture(pixmap),catId,
                                fileDatas.get(index).id);
                        pixmap.dispose();
                        // Starts fully transparent and fades in over 0.3 s, over the placeholder
                        // square in the same slot.
                        editableImage.setColor(1,1,1,0);
                        editableImage.addAction(Actions.fadeIn(0.3f));
                        editableImage.setSize(imgWidth,imgWidth);
                        editableImage.setY(index*(imgWidth+padingX));
                        // Removes the spinner in this slot; the placeholder square stays behind
                        // the picture.
                        loadingSprites.get(index).remove();
                        containerScrollable.addActor(editableImage);

                        // If disposed is set by now, the picture's textures are released and it is
                        // left out of editableImages.
                        if (disposed){
                            editableImage.dispose();
                            System.err.println("loading 2 in ImagesScreen stopped as disposed...");
                            return;
                        }

                        // Tracked only at this point, so dispose releases exactly the pictures
                        // that were built.
                        editableImages.add(editableImage);

                        System.err.println("added image:"+fileDatas.get(index).file.path());
                        // While the screen is hidden, the chain parks its next step in
                        // loadingRestarter instead of continuing. A load already running when hide
                        // was called still finishes and is shown first.
                        if (pauseLoading){
                            System.err.println("pausing loading in ImagesScreen...");
                            loadingRestarter=new Runnable() {
                                @Override
                                public void run() {
                                    loadImage(index-1);
                                }
                            };
                        }
                        else{
                            loadImage(index-1);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Resumes a parked load chain before fading in the list; containerScrollable restarts from
     * alpha 0 on every show.
     */
    @Override
    public void show() {
        super.show();

        pauseLoading=false;
        if (loadingRestarter!=null){
            System.err.println("resuming loading in ImagesScreen...");
            loadingRestarter.run();
            loadingRestarter=null;
        }

        containerScrollable.setColor(1,1,1,0);
        containerScrollable.clearActions();
        containerScrollable.addAction(Actions.fadeIn(0.6f));
    }

    /**
     * Only sets the flag: the load in flight finishes and then parks the next step.
     */
    @Override
    public void hide() {
        super.hide();

        pauseLoading=true;
    }

    /**
     * Back closes layers in order. First the edit popup, if open (remove returns true only when
     * the actor had a parent). Then the premium popup. Only after both does it dispose this screen
     * and switch to the categories screen.
     */
    @Override
    public void onBackPressed() {
        if (editPopup.remove()){
            return;
        }
        if (ColorjuSymmetric.getPremiumButton().removePopup()){
            return;
        }
        dispose();
        ColorjuSymmetric.getScreens().setScreen(ColorjuSymmetric.getScreens().categoriesScreen);
    }

    @Override
    public void addPremiumButton() {
        ColorjuSymmetric.getPremiumButton().addToGroup(group,Gdx.graphics.getWidth(),Gdx.graphics.getHeight(),
                true,true,popupGroup);
    }

    /**
     * Rereads the saved colorings of every loaded picture with this image id. Pictures still
     * waiting in the load chain aren't in editableImages yet, but they read their files when they
     * are built.
     */
    public void reloadEditableImgs(int imageId) {
        for (int i=0;i<editableImages.size;++i){
            final EditableImage editableImage=editableImages.get(i);
            if (editableImage.imageId==imageId){
                editableImage.loadEditableImg();
            }
        }
    }

    /**
     * Captures lastModified once, so the sort compares fixed values instead of querying the file
     * system on each comparison.
     */
    private class ImgScreenFile{
        private final FileHandle file;
        private final Long lastModifiedTime;
        private ImgScreenFile(FileHandle file) {
            this.file = file;
            this.lastModifiedTime=file.lastModified();
        }
    }

    /**
     * One picture slot: the line art on top, the selected saved coloring drawn beneath it, and
     * page arrows when more than one coloring exists. The three Runnable fields start as no-ops.
     * loadEditableImg and deleteRunnable replace them to match the current file list, so the
     * arrows and delete always act on the latest list.
     */
    private class EditableImage extends Group implements Disposable{

        private final boolean[] lineMap;
        private final int catId, imageId;
        private final Texture lineTexture;
        private final Image lineImage;
        private Image paginateLeft, paginateRight;
        private Runnable paginateLeftRunnable =new Runnable() {
            @Override
            public void run() {

            }
        }, paginateRightRunnable =new Runnable() {
            @Override
            public void run() {

            }
        },deleteRunnable=new Runnable() {
            @Override
            public void run() {

            }
        };
        private Image editableImg;
        /**
         * Numeric name of the coloring file on screen, or -1 when there is none; addPopup uses it
         * to pick the buttons.
         */
        private Long fileNameId;
        private Texture editableTexture;
        /**
         * Index into the newest-first file list captured by the current Runnables; 0 is the newest
         * file.
         */
        private int fileI=0;

        EditableImage(boolean[] lineMap, final Texture lineTexture, int catId, int imageId) {
            this.catId = catId;
            this.imageId=imageId;
            lineImage=new Image(lineTexture);
            addActor(lineImage);
            this.lineMap = lineMap;
            this.lineTexture = lineTexture;

            // Linear filtering keeps the line art smooth when the texture is drawn scaled to the
            // slot size.
            this.lineTexture.setFilter(Texture.TextureFilter.Linear,Texture.TextureFilter.Linear);

            // Only the line image takes taps for the popup; the arrows have their own listeners.
            lineImage.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);

                    onClick();
                }
            });

            MyAssetManager myAssetManager=ColorjuSymmetric.getMyAssetManager();
            myAssetManager.load("buttons/buttons.atlas",TextureAtlas.class);
            myAssetManager.finishLoadingAsset("buttons/buttons.atlas");

            TextureRegion leftRegion=new TextureRegion(myAssetManager.get("buttons/buttons.atlas",
                    TextureAtlas.class).findRegion("pageL"));

            TextureRegion rightRegion=new TextureRegion(myAssetManager.get("buttons/buttons.atlas",
                    TextureAtlas.class).findRegion("pageR"));

            float paginateIconSize=EditingScreen.toolBarHeight*1.5f;

            paginateLeft=new Image(leftRegion);
            paginateLeft.setSize(paginateIconSize,paginateIconSize);
            paginateLeft.setY(-1);
            paginateLeft.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Calls whatever paginateLeftRunnable holds at tap time, so replacing the
                    // field changes the arrow's behavior without touching the listener.
                    paginateLeftRunnable.run();
                }
            });

            paginateRight=new Image(rightRegion);
            paginateRight.setSize(paginateIconSize,paginateIconSize);
            paginateRight.setY(-1);
            paginateRight.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    paginateRightRunnable.run();
                }
            });

            // paginateRight must exist before this call, because loadFile calls setSize, which
            // positions paginateRight.
            loadEditableImg();
        }

        private void delete() {
            deleteRunnable.run();
        }

        /**
         * Frees the coloring texture and detaches its Image; editableImg keeps pointing at the
         * detached Image until loadFile replaces it.
         */
        private void disposeCurrent(){
            System.err.println("disposeCurrent called");
            if (editableTexture!=null){
                editableTexture.dispose();
                editableTexture=null;
            }
            if (editableImg!=null){
                editableImg.remove();
            }
        }

        /**
         * Rebuilds the coloring state from storage. It lists this category and image's save
         * folder, sorts the files newest first and shows the newest. It then rebuilds the arrow
         * and delete Runnables around the new list. Called from the constructor and from
         * reloadEditableImgs.
         */
        private void loadEditableImg(){

            disposeCurrent();



            final String imagePath=ColorjuSymmetric.getScreens().editingScreen.getEditableImageDirPath(catId,imageId);

            FileHandle fileHandle;
            // On desktop the save folder is under external storage, on other platforms under local
            // storage; the editing screen supplies the path.
            if (Gdx.app.getType()==Application.ApplicationType.Desktop){
                fileHandle=Gdx.files.external(imagePath);
            }
            else{
                fileHandle=Gdx.files.local(imagePath);
            }

            FileHandle[] files=fileHandle.list();

            final Array<ImgScreenFile> fileArr=new Array<ImgScreenFile>();
            for (FileHandle file:files){
                fileArr.add(new ImgScreenFile(file));
            }
            // Newest first, since o2 is compared to o1: modification times 100, 300, 200 order as
            // 300, 200, 100.
            fileArr.sort(new Comparator<ImgScreenFile>() {
                @Override
                public int compare(ImgScreenFile o1, ImgScreenFile o2) {
                    return o2.lastModifiedTime.compareTo(o1.lastModifiedTime);
                }
            });

            // The arrows start hidden and come back only when the list holds more than one file.
            removeActor(paginateLeft);
            removeActor(paginateRight);

            // No saved coloring: -1 marks that, and delete becomes a no-op.
            if (fileArr.size==0){
                fileNameId=-1l;
                deleteRunnable=new Runnable() {
                    @Override
                    public void run() {

                    }
                };
            }
            else{
                loadFile(fileArr.first().file);
                fileI=0;

                // Starting on the newest file, only the right arrow, which leads to older files,
                // is shown.
                if (fileArr.size!=1){
                    //paginator
                    addActor(paginateRight);
                    removeActor(paginateLeft);

                    // Left moves towards newer files. For example, with 3 files at fileI 2 it goes
                    // to 1 and shows both arrows; from 1 it goes to 0 and hides the left arrow.
                    paginateLeftRunnable =new Runnable() {
                        @Override
                        public void run() {
                            if (fileI==0){
                                return;
                            }
                            fileI--;

                            loadFile(fileArr.get(fileI).file);


                            if (fileI==0){
                                addActor(paginateRight);
                                removeActor(paginateLeft);
                            }
                            else{
                                addActor(paginateLeft);
                                addActor(paginateRight);
                            }
                        }
                    };
                    // Right moves towards older files and hides itself on the last one. For
                    // example, with 3 files: 0 to 1 shows both arrows, 1 to 2 shows only the left
                    // one.
                    paginateRightRunnable=new Runnable() {
                        @Override
                        public void run() {
                            if (fileI==fileArr.size-1){
                                return;
                            }
                            fileI++;

                            loadFile(fileArr.get(fileI).file);

                            if (fileI==fileArr.size-1){
                                addActor(paginateLeft);
                                removeActor(paginateRight);
                            }
                            else{
                                addActor(paginateLeft);
                                addActor(paginateRight);
                            }

                        }
                    };
                }
                // Deletes the file on screen from storage and from fileArr, then picks what to
                // show. If none are left, the slot is cleared and delete is disabled. If one is
                // left, it is shown with no arrows. Otherwise fileI stays, clamped to the new last
                // index, and the arrows follow its position. For example, 3 files at fileI 2
                // become 2 files with fileI clamped to 1 and only the left arrow.
                deleteRunnable=new Runnable() {
                    @Override
                    public void run() {
                        System.err.println("deleting image");
                        fileArr.get(fileI).file.delete();
                        fileArr.removeIndex(fileI);

                        if (fileArr.size==0){
                            paginateLeft.remove();
                            paginateRight.remove();

                            disposeCurrent();

                            fileNameId=-1l;
                            deleteRunnable=new Runnable() {
                                @Override
                                public void run() {

                                }
                            };
                        }
                        else{
                            if (fileArr.size==1){
                                fileI=0;

                                paginateLeft.remove();
                                paginateRight.remove();
                            }
                            else if (fileI==0){
                                paginateLeft.remove();
                                addActor(paginateRight);
                            }
                            else if (fileI>=fileArr.size-1){
                                fileI=fileArr.size-1;

                                paginateRight.remove();
                                addActor(paginateLeft);
                            }
                            else{
                                addActor(paginateLeft);
                                addActor(paginateRight);
                            }

                            loadFile(fileArr.get(fileI).file);
                        }
                    }
                };
            }
        }

        /**
         * File names must be plain numbers: the name becomes fileNameId outside the try, so a
         * non-numeric name throws here. If the texture can't be read, an empty Image takes its
         * place, so the group still has an actor beneath the line art.
         */
        private void loadFile(FileHandle fileHandle){
            disposeCurrent();

            fileNameId =Long.valueOf(fileHandle.nameWithoutExtension());
            try{
                editableTexture=new Texture(fileHandle);
                editableTexture.setFilter(Texture.TextureFilter.Linear,Texture.TextureFilter.Linear);
                editableImg=new Image(editableTexture);
            }
            catch (Exception exc){
                editableTexture=null;
                editableImg=new Image();
            }
            // addActorBefore places the coloring under lineImage in draw order, so the line art is
            // drawn over it.
            addActorBefore(lineImage,editableImg);

            // Re-applies the current size so the new Image fills the slot. During the constructor
            // the size is still 0 until the load chain calls setSize(imgWidth, imgWidth).
            setSize(getWidth(),getHeight());
        }

        private void onClick() {
            System.err.println("cat:"+catId+"; img:"+imageId);
            addPopup(this, false);

        }

        /**
         * Keeps the children in step with the group: both images fill it and the right arrow is
         * right-aligned, while the left arrow stays at x 0.
         */
        @Override
        public void setSize(float width, float height) {
            super.setSize(width, height);
            lineImage.setSize(width,height);

            if (editableImg!=null){
                editableImg.setSize(width,height);
            }
            paginateRight.setX(width-paginateRight.getWidth());
        }

        /**
         * Frees the line texture and the current coloring; the arrows draw from the shared atlas
         * in the asset manager and are not freed here.
         */
        @Override
        public void dispose() {
            System.err.println("disposing image:"+catId+"_"+imageId);
            lineTexture.dispose();
            if (editableTexture!=null){
                editableTexture.dispose();
                editableTexture=null;
            }
        }
    }

    /**
     * The picture the open popup acts on; addPopup sets it and every button handler reads it.
     */
    private EditableImage editPopupEditableImage;

    /**
     *
     * @param forever if we are deleting forever
     */
    private void addPopup(EditableImage editableImage, boolean forever) {
        editPopupEditableImage=editableImage;

        Array<SuperTextButton> buttonsToAdd=new Array<SuperTextButton>();

        if (forever){
            buttonsToAdd.add(editPopupCloseButton);
            buttonsToAdd.add(editPopupDeleteForeverButton);
        }
        else{
            if (editPopupEditableImage.fileNameId==-1){
                buttonsToAdd.add(editPopupCloseButton);
                buttonsToAdd.add(editPopupContinueButton);
            }
            else{
                buttonsToAdd.add(editPopupCloseButton);
                buttonsToAdd.add(editPopupDeleteButton);
                buttonsToAdd.add(editPopupSaveToAlbumButton);
                buttonsToAdd.add(editPopupShareButton);
                buttonsToAdd.add(editPopupStartNewButton);
                buttonsToAdd.add(editPopupDuplicateButton);
                buttonsToAdd.add(editPopupContinueButton);
            }
        }

        editPopupContainer.clear();
        editPopupContainer.addActor(editPopupBGImage);
        editPopupContainer.setY(0);

        // Stack height starts at padingY and grows by padingY plus each button's height; for
        // example, two buttons of height 100 with padingY 10 give 10 + 110 + 110 = 230.
        float h= padingY;

        for (int i=0;i<buttonsToAdd.size;++i){
            SuperTextButton button=buttonsToAdd.get(i);

            editPopupContainer.addActor(button);
            button.setY(h);
            h+=padingY+button.getHeight();
        }

        editPopupBGImage.setHeight(h);
        editPopupContainer.setHeight(h);

        editPopupContainer.clearActions();
        // The panel starts just below the screen and invisible. It then slides to the vertical
        // center, (screen height - h) / 2, over 0.2 s while fading in over 0.3 s.
        editPopupContainer.setY(-h);
        editPopupContainer.setColor(1,1,1,0);
        MoveToAction animation= Actions.moveTo(editPopupContainer.getX(),(Gdx.graphics.getHeight()-editPopupContainer.getHeight())*0.5f,0.2f);
        animation.setInterpolation(Interpolation.fade);
        editPopupContainer.addAction(animation);

        editPopupContainer.addAction(Actions.fadeIn(0.3f));

        // Attaches the overlay; onBackPressed and the close handlers detach it again with remove.
        group.addActor(editPopup);
    }

    @Override
    public void dispose() {
        // A second call does nothing. Setting disposed first makes any load result still in flight
        // free itself instead of being shown.
        if (disposed){
            return;
        }
        disposed=true;
        System.err.println("disposing ImagesScreen...");

        super.dispose();

        for (EditableImage editableImage:editableImages){
            editableImage.dispose();
        }

        // These are the eight popup buttons registered in genEditPopup.
        for (int i=0;i<disposables.size;++i){
            disposables.get(i).dispose();
        }

        // Only a hint to the JVM to collect the freed objects.
        System.gc();
    }
}
