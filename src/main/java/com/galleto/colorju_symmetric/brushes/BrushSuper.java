/*
 * Stamp-based brush: the constructor loads numbered regions from the brushes atlas as Image
 * stamps, and drawing places those stamps into the inherited frame buffer through the inherited
 * sprite batch. setData scales the raw brush size. setZoom then derives the on-screen stamp size,
 * the spacing of dots along a line and the minimum gap between dots from that size and the editing
 * screen's brush size, so setData has to run before setZoom. drawLine and draw open and close the
 * frame buffer and batch around drawDot, which drops dots too close to the last one and rotates
 * through the stamps.
 */
package com.galleto.colorju_symmetric.brushes;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.galleto.colorju_symmetric.ColorjuSymmetric;
import com.galleto.colorju_symmetric.other.MyAssetManager;
import com.galleto.colorju_symmetric.screens.Screens;

public abstract class BrushSuper extends ToolSuper{

  /**
   * Index of the stamp drawDot uses next; it wraps to 0 after the last of brushImageLength stamps.
   */
  private int drawingBrushImageI = 0;
  private final int brushImageLength;

  /**
   * One twentieth of the size given to setData; the zoomed sizes below come from it in setZoom and
   * never go under 2 pixels.
   */
  private float brushSize;
  private int brushSizeZoomed;
  private float brushSizeByTwo;
  private int brushSizeByTwoZoomed;
  private final float brushWidth;
  private final Image[] brushImage;

  private final Vector2 drawLineLineV2 = new Vector2();
  private final Vector2 drawLineNewPointV2 = new Vector2();
  private final Vector2 alphaStepV2 = new Vector2();
  private final Vector2 from = new Vector2();
  private final Vector2 to = new Vector2();

  /**
   * Multiplied by brushSize and the editing screen's brush size in setZoom to give alphaStep, the
   * spacing of dots stamped along a line.
   */
  private final float alphaStepRatio;
  public float alphaStep;

  /**
   * Multiplied the same way in setZoom to give distanceBetweenDots, the minimum gap drawDot keeps
   * between stamps.
   */
  private final float distanceBetweenDotsRatio;
  public float distanceBetweenDots;

  final Drawable iconDrawable;

  public BrushSuper(String name, int brushImageLength, float alphaStepRatio,
      float distanceBetweenDotsRatio) {

    this.alphaStepRatio = alphaStepRatio;
    this.distanceBetweenDotsRatio = distanceBetweenDotsRatio;

    final MyAssetManager myAssetManager = ColorjuSymmetric.getMyAssetManager();
    myAssetManager.load("brushes/brushes.atlas", TextureAtlas.class);
    // Blocks until the atlas is loaded, so the get on the next line can return it at once.
    myAssetManager.finishLoadingAsset("brushes/brushes.atlas");
    final TextureAtlas brushesAtlas = myAssetManager.get("brushes/brushes.atlas", TextureAtlas.class);

    this.brushImageLength = brushImageLength;
    brushImage = new Image[brushImageLength];

    iconDrawable = new TextureRegionDrawable(brushesAtlas.findRegion(name + "1"));
    // atlas regions are numbered from 1
    for (int i = 0; i < brushImageLength; i++) {
      // Region names are the brush name followed by 1..brushImageLength, so each of those regions
      // has to exist in the atlas.
      brushImage[i] = new Image(new TextureRegionDrawable(brushesAtlas.findRegion(name + (i + 1))));
    }

    this.brushWidth = brushImage[0].getWidth();
  }

  @Override
  public void setData(float brushSize, FrameBuffer frameBuffer, SpriteBatch spriteBatch,
      boolean[] lineMap) {
    super.setData(brushSize, frameBuffer, spriteBatch, lineMap);

    // Example: a size of 40 gives brushSize 2.0 and brushSizeByTwo 1.0.
    this.brushSize = brushSize * 0.05f;
    this.brushSizeByTwo = this.brushSize * 0.5f;
  }

  @Override
  public void setColor(Color color) {
    for (int i = 0; i < brushImageLength; i++) brushImage[i].setColor(color);
  }

  @Override
  public void setColorOnGetPickedTools(Color color) {
    setColor(color);
  }

  @Override
  public boolean tapWorking(float x, float y) {
    return true;
  }

  @Override
  public boolean dragWorking() {
    return true;
  }

  @Override
  public void onChangeSize() {
    // Rebuilds every size-derived value with the current zoom after the brush size changes.
    setZoom(zoom);
  }

  @Override
  public void setZoom(float zoom) {
    super.setZoom(zoom);
    final Screens screens = ColorjuSymmetric.getScreens();
    // Example: brushSize 2, zoom 1.5 and editing size 3 give (int) 9.0 = 9. The half size is
    // computed on its own: 1 × 1.5 × 3 = 4.5 truncates to 4, not 9 / 2. Both values are floored at
    // 2.
    brushSizeZoomed = Math.max(2, (int) (brushSize * zoom * screens.editingScreen.getBrushSize()));
    brushSizeByTwoZoomed = Math.max(2, (int) (brushSizeByTwo * zoom * screens.editingScreen.getBrushSize()));

    for (int i = 0; i < brushImageLength; i++) {
      brushImage[i].setSize(brushSizeZoomed, brushSizeZoomed);
    }

    // The loop in drawLine advances by alphaStep, so this value has to stay positive.
    alphaStep = brushSize * alphaStepRatio * screens.editingScreen.getBrushSize();
    distanceBetweenDots = brushSize * distanceBetweenDotsRatio * screens.editingScreen.getBrushSize();
  }

  @Override
  public void setTempPixmap(Pixmap tempPixmap) {
  }

  @Override
  public void drawLine(float startX, float startY, float endX, float endY) {
    frameBuffer.begin();
    spriteBatch.begin();

    from.set(startX, startY);
    to.set(endX, endY);
    final float distance = to.dst(from);
    drawLineLineV2.set(to).sub(from);
    // Each step moves one alphaStep along the line. Example: from (0,0) to (10,0) with alphaStep 3
    // stamps at x = 0, 3, 6, 9 and then the end point 10, each still subject to drawDot's spacing
    // check.
    alphaStepV2.set(drawLineLineV2).setLength(alphaStep);
    drawLineNewPointV2.set(from);

    drawDot(from.x, from.y);

    // stamp dots along the line every alphaStep units
    for (float alpha = alphaStep; alpha < distance; alpha += alphaStep) {
      drawLineNewPointV2.add(alphaStepV2);
      drawDot(drawLineNewPointV2.x, drawLineNewPointV2.y);
    }

    drawDot(to.x, to.y);

    spriteBatch.end();
    frameBuffer.end();

    // Image.draw tints the batch with the stamp colour, so the tint goes back to white for later
    // users of the batch.
    spriteBatch.setColor(Color.WHITE);
  }

  @Override
  public void draw(float x, float y) {
    frameBuffer.begin();
    spriteBatch.begin();

    drawDot(x, y);

    spriteBatch.end();
    frameBuffer.end();

    spriteBatch.setColor(Color.WHITE);
  }

  private void drawDot(float x, float y) {
    // lastPoint is inherited and kept between calls, so a dot within distanceBetweenDots of the
    // previous stamp, even one from an earlier stroke, is skipped.
    if (lastPoint.dst(x, y) < distanceBetweenDots) return;

    lastPoint.set(x, y);
    // Coordinates arrive unzoomed; scaling them by zoom and subtracting the zoomed half size
    // centres the stamp on the point.
    brushImage[drawingBrushImageI].setPosition(x * zoom - brushSizeByTwoZoomed, y * zoom - brushSizeByTwoZoomed);
    brushImage[drawingBrushImageI].draw(spriteBatch, opacity);
    // cycle through the brush images
    drawingBrushImageI += 1;
    if (drawingBrushImageI >= brushImageLength) drawingBrushImageI = 0;
  }

  @Override
  public void dispose() {
  }
}
