/*
 * Keeps a 1024-pixel square painting in an off-screen frame buffer, shows it as a scene2d image
 * with a line-art layer drawn over it, and turns touches on a padded actor around it into tool
 * strokes, taps, pinch and scroll zoom, clamped panning and colour picks. Event coordinates minus
 * the padding are image-local units, and zoom turns those units into buffer pixels, so tools and
 * the colour picker work on the buffer directly. Before each drag stroke or working tap, a copy of
 * the buffer goes into a fixed pool of backups, which undo and redo pop and restore. reset must
 * run before input arrives or anything is drawn, since it creates the line layer and picks the
 * tool.
 */
package com.galleto.colorju_symmetric.editor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ScreenUtils;
import com.galleto.colorju_symmetric.ColorjuSymmetric;
import com.galleto.colorju_symmetric.brushes.ToolSuper;
import com.galleto.colorju_symmetric.buttons.ColorIndicator;
import com.galleto.colorju_symmetric.palettes.HSVChooser;
import com.galleto.colorju_symmetric.screens.EditingScreen;

import java.nio.ByteBuffer;

/**
 * Owns the frame buffer, sprite batch, scratch pixmap and backup pool, all freed in dispose.
 */
public class EditingImage extends Image implements Disposable {
    /**
     * Smallest zoom as a fraction of the largest; zoom is buffer pixels per image-local unit, so
     * the smallest zoom gives the largest image, 1/0.06 or about 16.7 times the container width.
     */
    public static final float MIN_ZOOM_MULT = 0.06f;
    /**
     * Side of the square frame buffer and scratch pixmap in pixels, and the constant that zoom
     * divides to get the displayed image size.
     */
    public static final int pixmapWidth = 1024;

    @SuppressWarnings("FieldCanBeLocal")
    private Image lineImage;
    private Texture lineTexture;

    private ToolSuper tool;

    /**
     * Wanted image position in the container; setPosition clamps these before applying them, and
     * positionChanged moves the line layer and touch actor to them.
     */
    private float offsetY , offsetX;
    private float zoom = 1;
    /**
     * Finger distance seen at the previous pinch event; zero means the next pinch event starts a
     * new baseline, and every touchUp sets it back to zero.
     */
    private float initialDistanceForZoom = 0;

    /**
     * True while more than one finger is down or a pinch is running; drags are not painted while
     * it is set.
     */
    private boolean multiTouched = false;
    /**
     * Set once a drag paints with a working tool, so a second finger rolls that stroke back and
     * long presses are ignored.
     */
    private boolean painting = false;

    /**
     * Margin of the touch actor on each side of the image.
     */
    private final float padding = EditingScreen.UNIT_WIDTH;
    private final float paddingX2 = padding * 2;

    private boolean edited = false;

    /**
     * Restore points, oldest first; the last one is the state before the most recent edit.
     */
    private final Array<Backup> backups = new Array<>();
    /**
     * Set by the first undo after an edit, once the current image has been saved so redo can
     * return to it; backup clears it.
     */
    private boolean backedUpFinalImage = false;
    /**
     * Redo steps still available; the first undo after an edit adds two to cover the saved current
     * image.
     */
    private int undoCount = 0;

    private final Actor touchableActor;
    private final ColorIndicator colorIndicator;
    private final HSVChooser hsvChooser;
    private final Group editingImageContainer;

    private final float pixelDensity;
    private final Pixmap tempPixmap;
    private FrameBuffer frameBuffer;
    private SpriteBatch spriteBatch;
    private float imageSize;

    private final float maxZoom , minZoom;

    /**
     * allBackups holds every pooled Backup for disposal; availableBackups holds free ones at the
     * front and, after undos, restored states at the end, the last being the one currently shown.
     */
    private final Array<Backup> allBackups, availableBackups;


    public EditingImage(Actor touchableActor, final Group editingImageContainer, ColorIndicator colorIndicator, final HSVChooser hsvChooser) {
        super();

        this.touchableActor = touchableActor;
        this.colorIndicator = colorIndicator;
        this.hsvChooser = hsvChooser;
        this.editingImageContainer = editingImageContainer;

        pixelDensity = 1f / ColorjuSymmetric.getDpc(); //dont confuse , pixel density means pixels represented by a real world unit pixel , in this case 1dp
        tempPixmap = new Pixmap(pixmapWidth, pixmapWidth, Pixmap.Format.RGBA8888);

        // RGB565 stores no alpha, so the painting in the buffer is always opaque.
        frameBuffer = new FrameBuffer(Pixmap.Format.RGB565, pixmapWidth, pixmapWidth, false);
        TextureRegion textureRegion = new TextureRegion(frameBuffer.getColorBufferTexture());
        // The buffer's colour texture has a bottom-left origin, so the region is flipped to show
        // the painting upright.
        textureRegion.flip(false, true);
        setDrawable(new TextureRegionDrawable(textureRegion));

        spriteBatch = new SpriteBatch();
        spriteBatch.enableBlending();

        // The projection spans the buffer in pixels, so the batch draws in buffer pixel
        // coordinates while the buffer is bound.
        Matrix4 m = new Matrix4();
        m.setToOrtho2D(0 , 0, frameBuffer.getWidth(), frameBuffer.getHeight());
        spriteBatch.setProjectionMatrix(m);


        touchableActor.addListener(new InputListener(){

            private int touchCount = 0;

            private Vector2 firstTouch = new Vector2();//relative coordinates
            private boolean isFirstTouch = true;

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Image-local coordinates, since the touch actor sits one padding below and left
                // of the image.
                float addedX = x - padding;
                float addedY = y - padding;

                touchCount++;

                if(touchCount>1){
                    //possibility for zoom
                    multiTouched = true;

                    // A stroke already begun by the first finger is rolled back to the backup
                    // taken when it started, as the gesture becomes a pinch.
                    if (painting) undo();
                }

                // Only the first finger sets the start point for the next drag segment and arms a
                // new backup.
                if (touchCount == 1) {
                    firstTouch.set(addedX , addedY);
                    isFirstTouch = true;
                }

                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                touchCount--;

                // When the last finger lifts, multi-touch mode ends and the tool's last point is
                // moved far outside the image.
                if(touchCount==0){
                    multiTouched = false;
                    tool.setLastPoint(-10000 , -10000);
                }

                painting = false;

                initialDistanceForZoom = 0;
            }

            //only for drawing
            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                float addedX = x - padding;
                float addedY = y - padding;

                // Drags are ignored while a second finger is down or a pinch is running.
                if(multiTouched==false) {

                    //only the first drag event of a touch makes a backup
                    if (isFirstTouch) {
                        isFirstTouch = false;
                        // A backup is taken only when the tool's dragWorking returns true, so
                        // tools that do not paint on drag leave the undo history alone.
                        if (tool.dragWorking()) {
                            backup();
                        }
                    }

                    if (tool.dragWorking()) {
                        painting = true;
                    }

                    //last touch point in use as "from" point.
                    tool.drawLine(firstTouch.x,firstTouch.y , addedX,addedY);

                    // Each segment runs from the previous event's point to this one, so a stroke
                    // is a chain of joined lines.
                    firstTouch.set(addedX, addedY);
                }

            }

            @Override
            public boolean scrolled(InputEvent event, float x, float y, float amountX, float amount) {
                float addedX = x - padding;
                float addedY = y - padding;

                // A positive scroll amount raises zoom, shrinking the image around the pointer;
                // 0.2 scales each step.
                doZoom(addedX, addedY, amount * 0.2f);

                return true;
            }

        });


        // Zoom starts so the whole buffer fits the container width, and that zoom is also the
        // largest allowed. Example: a 512-wide container gives maxZoom 2 and minZoom 0.12.
        imageSize = editingImageContainer.getWidth();

        zoom = pixmapWidth / imageSize;
        maxZoom = zoom;
        minZoom = maxZoom * MIN_ZOOM_MULT;

        touchableActor.addListener(new ActorGestureListener() {

            private final Vector2 lastPointer1 = new Vector2();
            private final Vector2 lastPointer2 = new Vector2();

            private final Vector2 iniPosition = new Vector2(), newPosition = new Vector2();

            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                float addedX = x - padding;
                float addedY = y - padding;

                // A tap backs up only when tapWorking returns true, and the tool draws either way.
                if (tool.tapWorking(addedX, addedY)) {
                    backup();
                }
                tool.draw(addedX, addedY);
            }

            // pinch stuff
            @Override
            public void zoom(InputEvent event, float initialDistance, float distance) {
                multiTouched = true;
            }

            @Override
            public void pinch(InputEvent event, Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
                initialPointer1.sub(padding, padding);
                initialPointer2.sub(padding, padding);
                pointer1.sub(padding, padding);
                pointer2.sub(padding, padding);

                multiTouched = true;

                // First pinch event of a gesture: the starting pointers and their distance become
                // the baseline.
                if (initialDistanceForZoom == 0) {
                    initialDistanceForZoom = initialPointer1.dst(initialPointer2);
                    lastPointer1.set(initialPointer1);
                    lastPointer2.set(initialPointer2);
                }

                float currentDistance = pointer1.dst(pointer2);
                // Spreading fingers make the distance grow, giving a negative delta, a lower zoom
                // and a larger image; the raw distance is scaled by pixelDensity.
                float delta = (initialDistanceForZoom - currentDistance) * 0.2f * pixelDensity;

                iniPosition.set(getX(), getY());

                // Zooms so the buffer pixel under the previous midpoint moves under the current
                // midpoint, which pans and zooms in one step.
                doZoom(
                        (lastPointer1.x + lastPointer2.x) * 0.5f,
                        (lastPointer1.y + lastPointer2.y) * 0.5f,
                        (pointer1.x + pointer2.x) * 0.5f,
                        (pointer1.y + pointer2.y) * 0.5f,
                        delta
                );

                newPosition.set(getX(), getY());

                // This event's distance and pointers become the baseline for the next, so each
                // event applies only the change since the last one.
                initialDistanceForZoom = currentDistance;
                // Pointers are local to the touch actor, which moved with the image, so the shift
                // from iniPosition to newPosition is added back to keep them on the same screen
                // points.
                lastPointer1.set(pointer1).add(iniPosition).sub(newPosition);
                lastPointer2.set(pointer2).add(iniPosition).sub(newPosition);
            }


            @Override
            public boolean longPress(Actor actor, float x, float y) {
                // No colour pick while a stroke is being painted.
                if (painting) return true;

                float addedX = x - padding;
                float addedY = y - padding;

                onLongPress(addedX, addedY);

                return true;
            }
        });


        allBackups = new Array<>();
        availableBackups = new Array<>();
        // The pool is allocated once here; reset only refills availableBackups from allBackups.
        for (int i = 0; i < Backup.BACKUP_COUNT; i++) {
            Backup temp = new Backup(pixmapWidth);
            allBackups.add(temp);
            availableBackups.add(temp);
        }
    }

    Texture getLineTexture() {
        return lineTexture;
    }

    Texture getTexture(){
        return frameBuffer.getColorBufferTexture();
    }

    public void onLongPress(float x , float y) {
        // Local coordinates times zoom give frame-buffer pixels, kept inside the buffer for a
        // press on the padding around the image. Both have a bottom-left origin, so no flip is
        // needed. Only the painted buffer is read, without the line layer.
        float bufferX = MathUtils.clamp(x * zoom, 0, pixmapWidth - 1);
        float bufferY = MathUtils.clamp(y * zoom, 0, pixmapWidth - 1);

        frameBuffer.begin();
        // Reads one pixel with the buffer bound; the returned RGBA8888 pixmap gives it back from
        // getPixel as the packed value the Color constructor takes.
        Pixmap pickedPixel = ScreenUtils.getFrameBufferPixmap((int)bufferX, (int)bufferY, 1, 1);
        frameBuffer.end();

        final Color withoutLineColor = new Color(pickedPixel.getPixel(0, 0));
        colorIndicator.changeColor(withoutLineColor.r, withoutLineColor.g, withoutLineColor.b);
        hsvChooser.setColor(withoutLineColor.r, withoutLineColor.g, withoutLineColor.b);

        // The one-pixel pixmap is needed only for the read, so it is freed here.
        pickedPixel.dispose();

        // The picker indicator is placed at the pressed point in stage coordinates.
        Vector2 stagePos = new Vector2(x,y);
        localToStageCoordinates(stagePos);

        ColorjuSymmetric.getScreens().editingScreen.colorPickerIndicator.onPick(stagePos.x,stagePos.y , withoutLineColor);
    }

    public boolean isEdited() {
        return edited;
    }

    /**
     * Prepares a new picture: clears edit and undo state, installs the line texture and line map,
     * fits the image to the container, frees every backup and clears the buffer to white with an
     * optional background.
     */
    public void reset(Texture texture , boolean[] lineData , Texture whiteBackgroundTexture) {
        //reset all values
        edited = false;
        backedUpFinalImage = false;
        undoCount = 0;

        lineTexture = texture;

        ColorjuSymmetric.getTools().setLineMap(lineData);

        // The line layer is created before any setSize or setPosition call below, because
        // sizeChanged and positionChanged use it.
        lineImage = new Image(lineTexture);

        imageSize = editingImageContainer.getWidth();

        //set bounds of editingImage and touch actor
        setSize(imageSize , imageSize);
        lineImage.setSize(imageSize , imageSize);
        touchableActor.setSize(imageSize + paddingX2, imageSize + paddingX2);

        zoom = pixmapWidth / imageSize;

        offsetY = offsetX = 0;
        setPosition(offsetX , offsetY);
        lineImage.setPosition(offsetX , offsetY);
        touchableActor.setPosition(offsetX - padding , offsetY - padding);


        ColorjuSymmetric.getTools().setEditingImage(this);

        // The tool is picked before onChangeZoom, which passes the zoom to it.
        setTool();
        onChangeZoom();
        setPosition();


        //initialize all the backups ready for reuse
        availableBackups.clear();
        // Every pooled backup becomes free again and the restore points of the previous picture
        // are dropped.
        availableBackups.addAll(allBackups);
        backups.clear();


        frameBuffer.begin();

        // The buffer is cleared to opaque white before the optional background is drawn over it.
        Gdx.gl.glClearColor(1,1,1,1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        if(whiteBackgroundTexture!=null){

            spriteBatch.begin();
            // The Image takes the texture's own size, so the background is drawn at the buffer
            // origin at its native pixel size.
            Image whiteBackgroundImage = new Image(whiteBackgroundTexture);
            whiteBackgroundImage.draw(spriteBatch, 1);
            spriteBatch.end();

        }


        frameBuffer.end();

    }

    /**
     * Gets the current tool from the tool registry, handing it the buffer, batch and scratch
     * pixmap to draw with and the current zoom.
     */
    public void setTool() {
        tool = ColorjuSymmetric.getTools().getPickedTool(
                editingImageContainer.getWidth(),
                frameBuffer,
                spriteBatch,
                tempPixmap,
                zoom
        );
    }

    @Override
    protected void positionChanged() {
        super.positionChanged();
        // The line layer and touch actor follow the stored offsets, the touch actor one padding
        // outside the image.
        lineImage.setPosition(offsetX , offsetY);
        touchableActor.setPosition(offsetX-padding , offsetY-padding);
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        // Both follow imageSize, the touch actor one padding larger on every side.
        lineImage.setSize(imageSize , imageSize);
        touchableActor.setSize(imageSize + paddingX2, imageSize + paddingX2);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Painting first, line layer over it, so the lines stay visible above the paint.
        super.draw(batch, parentAlpha);
        //draw lines over the whole image with alpha
        lineImage.draw(batch, parentAlpha);
    }


    /**
     * Pinch zoom: the buffer pixel under prevX, prevY ends up under newX, newY. Its new local
     * coordinate is prevX * preZoom / zoom, so the offset grows by newX minus that. Example: zoom
     * 2 to 1, prev 100, new 110: the pixel is at local 200 afterwards and offsetX changes by 110 -
     * 200 = -90.
     */
    private void doZoom(float prevX , float prevY , float newX , float newY , float delta) {
        float preZoom = zoom;
        zoom += delta;

        // constraint
        if (zoom > maxZoom) {
            zoom = maxZoom;
        } else if (zoom < minZoom) {
            zoom = minZoom;
        }

        onChangeZoom();

        //change bounds and relocate
        imageSize = pixmapWidth / zoom;
        setSize(imageSize , imageSize);
        offsetX += newX - prevX * preZoom / zoom;
        offsetY += newY - prevY * preZoom / zoom;

        setPosition();
    }

    /**
     * Pans vertically by the given amount, still clamped by setPosition.
     */
    public void changeY(float yMoved) {
        offsetY += yMoved;
        setPosition();
    }

    /**
     * Zooms about the image-local point x, y so the buffer pixel under it stays put on screen.
     * Example: zoom 2 to 1 with x at 100: that pixel moves from local 100 to 200, and offsetX
     * changes by 100 * (1 - 2) = -100 to compensate.
     */
    public void doZoom(float x, float y, float delta) {
        float preZoom = zoom;
        zoom += delta;

        // constraint
        if (zoom > maxZoom) {
            zoom = maxZoom;
        } else if (zoom < minZoom) {
            zoom = minZoom;
        }

        onChangeZoom();

        //change bounds and relocate
        imageSize = pixmapWidth / zoom;
        setSize(imageSize , imageSize);
        offsetX+= x*(1f-preZoom/zoom);
        offsetY+= y*(1f-preZoom/zoom);

        setPosition();
    }

    public float getZoom() {
        return zoom;
    }

    /**
     * Keeps the tool's zoom equal to this one; every zoom change calls it.
     */
    private void onChangeZoom() {
        tool.setZoom(zoom);
    }

    /**
     * Clamps offsets so each lies between containerWidth - imageSize and 0, keeping the image over
     * the whole container. Example: container 500 and image 800 allow -300 to 0. Both axes use the
     * container width, so the container is treated as square.
     */
    public void setPosition() {

        //constraints
        if(offsetX>0){
            offsetX = 0;
        }
        if (offsetX + imageSize< editingImageContainer.getWidth()){
            offsetX = editingImageContainer.getWidth() - imageSize;
        }

        if(offsetY>0){
            offsetY = 0;
        }
        if (offsetY + imageSize< editingImageContainer.getWidth()){
            offsetY = editingImageContainer.getWidth() - imageSize;
        }

        setPosition(offsetX, offsetY);

    }


    /**
     * Records a restore point before an edit: marks the picture edited, tells the screen, drops
     * redo state and copies the buffer into a free backup, or into the oldest restore point once
     * no free one is left, so the oldest history is lost first.
     */
    public void backup() {
        edited = true;
        ColorjuSymmetric.getScreens().editingScreen.onEdited();

        backedUpFinalImage = false;
        undoCount = 0;

        Backup temp;
        if (availableBackups.size == 0) {
            temp = backups.removeIndex(0); //remove the oldest backup
        } else {
            temp = availableBackups.removeIndex(0);
        }

        temp.backup(frameBuffer.getColorBufferTexture());

        backups.add(temp);
    }


    /**
     * The first undo after an edit saves the current image and moves it straight to the end of
     * availableBackups so redo can return to it. The restored backup is appended there too, so the
     * end of availableBackups is the state shown. With no restore points it logs and returns.
     */
    public void undo() {
        if (backups.size == 0) {
            System.err.println("backupLayers.size == 0");
            return;
        }

        undoCount++;

        if (!backedUpFinalImage) {
            //in case of first undo , backup current state to backup queue and go to next line
            backup();
            Backup temp = backups.removeIndex(backups.size - 1);
            availableBackups.add(temp);
            backedUpFinalImage = true;

            undoCount++;
        }

        Backup temp = backups.removeIndex(backups.size - 1);

        temp.undo(frameBuffer, spriteBatch);

        availableBackups.add(temp);

    }

    /**
     * Example: restore points A, B with C current; one undo leaves backups A and availableBackups
     * ending C, B with B shown; redo removes B, restores C and leaves backups A, B.
     */
    public void redo() {
        if (undoCount == 0) {
            System.err.println("Nothing to redo...");
            return;
        }

        undoCount--;

        if (availableBackups.size < 2) {
            System.err.println("[ERROR] faulty redo !!!");
            return;
        }

        Backup removed = availableBackups.removeIndex(availableBackups.size - 1);//the top one is currently in image
        //the one before removed is to undo to, will not be removed nor be in availableBackups

        //restore the previous backup
        Backup temp = availableBackups.get(availableBackups.size - 1);
        temp.undo(frameBuffer, spriteBatch);

        backups.add(removed);
    }

    public ToolSuper getTool() {
        return tool;
    }


    /**
     * Copies the buffer into a new RGBA8888 pixmap owned by the caller, who must dispose it;
     * passing true flips the rows so the first row is the top of the picture.
     */
    public Pixmap getPixmap() {
        frameBuffer.begin();
        byte[] lines = ScreenUtils.getFrameBufferPixels(0, 0, pixmapWidth, pixmapWidth, true);
        frameBuffer.end();

        Pixmap pixmap = new Pixmap(pixmapWidth, pixmapWidth, Pixmap.Format.RGBA8888);
        ByteBuffer pixels = pixmap.getPixels();
        // clear sets the position to zero so put writes from the start, and position(0) rewinds
        // the buffer for readers.
        pixels.clear();
        pixels.put(lines);
        pixels.position(0);

        return pixmap;
    }


    public float getEICWidth() {
        return editingImageContainer.getWidth();
    }

    /**
     * Frees every pooled backup through allBackups, whichever list each is currently in.
     */
    @Override
    public void dispose() {
        System.err.println("disposign EditingImage...");

        tempPixmap.dispose();
        frameBuffer.dispose();
        spriteBatch.dispose();
        for (Backup backup:allBackups) {
            backup.dispose();
        }
    }
}
