/*
 * A grid of square boxes, sized to fit the space the grid is measured at, in which the user
 * selects a rectangle of boxes anchored at the first box, by touch or by D-pad. The selection is
 * written into the MultiviewLayoutConfig slot for the current orientation, and the listener is
 * told. init stores the limits and tints the box drawable template, then posts a layout. onLayout
 * notices a size or orientation change and posts createBoxesRunnable, which rebuilds the rows,
 * restores the stored selection and rebuilds the tutorial boxes. init must run before that
 * rebuild, because the runnable reads selectedLayout and the template.
 */
package com.dortedex.lib.multiview.selector;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dortedex.lib.multiview.MultiviewLayoutConfig;
import com.dortedex.lib.multiview.R;

public class LayoutSelectorView extends LinearLayout {
  /**
   * Each box takes 90% of its cell, and the other 10% is split into equal margins. For example, a
   * grid width of 1000 over 4 columns gives a side of 225 and margins of 11, so 4 cells take 988
   * pixels.
   */
  private static final double DIMENSION_TO_MARGIN_FRACTION = 0.9;
  /**
   * Hand offsets are fractions of the box side: a side of 225 gives a left margin of 112 and a top
   * margin of 157.
   */
  private static final double HAND_LEFT_MARGIN_FACTOR = 0.5;
  private static final double HAND_TOP_MARGIN_FACTOR = 0.7;

  private final RelativeLayout tutorialBoxes;
  private final ImageView tutorialHand;
  private final LinearLayout selectorGrid;
  private final LinearLayout tutorial;
  private final LinearLayout.LayoutParams rowParams;

  private LinearLayout.LayoutParams boxParams;
  private Drawable boxDrawableTemplate;
  private MultiviewLayoutConfig selectedLayout;
  private LayoutSelectorViewListener listener;
  private LayoutSelectorAcceptListener layoutSelectorAcceptListener;
  /**
   * selectorGridWidth and selectorGridHeight cache the grid's content size from the last rebuild;
   * init resets them to 0 so that a later nonzero size triggers a rebuild.
   */
  private int maxColumns, maxRows, maxSelected, selectorGridWidth, selectorGridHeight;

  /**
   * Set by onConfigurationChanged so the next layout rebuilds the grid even when the grid's size
   * is unchanged.
   */
  private boolean orientationChanged;

  /**
   * Posted from onLayout rather than run there, so the children change outside the layout pass and
   * requestLayout then measures them.
   */
  private final Runnable createBoxesRunnable = new Runnable() {
    @Override
    public void run() {
      selectorGrid.removeAllViewsInLayout();

      int orientation = getResources().getConfiguration().orientation;
      boolean isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT;
      boxParams = LayoutSelectorView.this.calculateBoxParams();

      // In landscape the axes swap, so the grid holds maxColumns rows of up to maxRows boxes.
      int gridRowCount = isPortrait ? maxRows : maxColumns;
      int boxesPerRow = isPortrait ? maxColumns : maxRows;

      // i counts the grid rows, j the boxes within a row
      for (int i = 1; i <= gridRowCount; i++) {
        LinearLayout row = createRow();
        for (int j = 1; j <= boxesPerRow; j++) {
          // A box is added only if the rectangle from the first box to it holds at most
          // maxSelected boxes. With maxSelected 6 in a 4x4 grid, the rows get 4, 3, 2 and 1 boxes.
          if (i * j <= maxSelected) {
            row.addView(createBox(), boxParams);
          }
        }

        // Rows left empty by the limit are not added, so the grid's child count can be lower than
        // gridRowCount and lookups past the last row return null.
        if (row.getChildCount() > 0) {
          selectorGrid.addView(row);
        }
      }

      // The stored selection for this orientation is reapplied so the rebuilt boxes show it.
      int columns = selectedLayout.getColumns(orientation);
      int rows = selectedLayout.getRows(orientation);
      selectArea(columns, rows);
      createTutorialBoxes(boxParams);

      requestLayout();
    }
  };

  public void setLayoutSelectorAcceptListener(LayoutSelectorAcceptListener layoutSelectorAcceptListener) {
    this.layoutSelectorAcceptListener = layoutSelectorAcceptListener;
  }

  public interface LayoutSelectorViewListener {
    void onSelectionChanged(MultiviewLayoutConfig selectedLayoutConfig);
  }

  public interface LayoutSelectorAcceptListener {
    void onSelectionAccepted();
  }

  public LayoutSelectorView(Context context, AttributeSet attrs) {
    super(context, attrs);
    LayoutInflater inflater = LayoutInflater.from(context);
    // With attachToRoot true, inflate returns this view, so the lookups below search the inflated
    // children.
    View layoutView = inflater.inflate(R.layout.layout_selector_content, this, true);
    selectorGrid = (LinearLayout) layoutView.findViewById(R.id.selector_grid);

    UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
    int currentModeType = uiModeManager.getCurrentModeType();

    tutorial = (LinearLayout) layoutView.findViewById(R.id.tutorial);
    tutorialBoxes = (RelativeLayout) layoutView.findViewById(R.id.tutorial_boxes);
    tutorialHand = (ImageView) layoutView.findViewById(R.id.tutorial_hand);
    ImageView televisionTutorial = (ImageView) layoutView.findViewById(R.id.tv_tutorial);
    View defaultTutorial = layoutView.findViewById(R.id.default_tutorial);

    // switch between the two tutorials
    if (currentModeType != Configuration.UI_MODE_TYPE_TELEVISION) {
      defaultTutorial.setVisibility(View.VISIBLE);
    } else {
      televisionTutorial.setVisibility(View.VISIBLE);
    }

    // Activated marks the tutorial as still shown; hideTutorial clears it so the fade runs only
    // once.
    tutorial.setActivated(true);
    rowParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
    // Zero-size placeholder until calculateBoxParams runs during the first rebuild.
    boxParams = new LinearLayout.LayoutParams(0, 0);
  }

  void init(MultiviewLayoutConfig selectedLayout, int maxColumns, int maxRows, int maxAllowed, int color) {
    this.selectedLayout = selectedLayout;
    this.maxColumns = maxColumns;
    this.maxRows = maxRows;
    this.maxSelected = maxAllowed;
    this.selectorGridWidth = 0;
    this.selectorGridHeight = 0;

    LayoutSelectorView.this.boxDrawableTemplate =
            getResources().getDrawable(R.drawable.layout_selector_box);
    // The template must be a DrawableContainer whose first two children are GradientDrawables: the
    // first is filled and the second stroked with the given colour. createBox builds each box from
    // this template's constant state.
    Drawable[] drawables = ((DrawableContainer.DrawableContainerState) boxDrawableTemplate.getConstantState()).getChildren();
    GradientDrawable mask = (GradientDrawable) drawables[0];
    GradientDrawable border = (GradientDrawable) drawables[1];

    mask.setColor(color);
    border.setStroke(
            getResources().getDimensionPixelSize(R.dimen.layout_selector_box_stroke_width),
            color);

    // Posting a layout pass gives onLayout the chance to build the grid with the new limits.
    post(new Runnable() {
      @Override
      public void run() {
        requestLayout();
      }
    });
  }

  void setLayoutSelectorViewListener(LayoutSelectorViewListener listener) {
    this.listener = listener;
  }

  @Override
  protected void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    orientationChanged = true;
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    // Content size excludes padding, because the boxes must fit inside it.
    int selectorWidth = selectorGrid.getMeasuredWidth()
            - selectorGrid.getPaddingLeft() - selectorGrid.getPaddingRight();
    int selectorHeight = selectorGrid.getMeasuredHeight()
            - selectorGrid.getPaddingTop() - selectorGrid.getPaddingBottom();
    // Rebuilds only when the content size or the orientation changed; otherwise each layout pass
    // would rebuild the grid and post another layout.
    if (!(selectorGridWidth != selectorWidth || selectorGridHeight != selectorHeight || orientationChanged)) {
      return;
    }
    selectorGridWidth = selectorWidth;
    selectorGridHeight = selectorHeight;
    int orientation = getResources().getConfiguration().orientation;
    // Portrait lays this view out vertically left to right; any other orientation lays it out
    // horizontally right to left.
    setLayoutDirection(orientation == Configuration.ORIENTATION_PORTRAIT ? LAYOUT_DIRECTION_LTR
            : LAYOUT_DIRECTION_RTL);
    setOrientation(orientation == Configuration.ORIENTATION_PORTRAIT ? VERTICAL : HORIZONTAL);
    orientationChanged = false;
    post(createBoxesRunnable);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Raw screen coordinates match the getLocationOnScreen positions compared in
    // selectAreaAtPoint.
    int x = (int) event.getRawX();
    int y = (int) event.getRawY();
    switch (event.getAction()) {
      case MotionEvent.ACTION_MOVE:
        selectAreaAtPoint(x, y);
        break;
      case MotionEvent.ACTION_DOWN:
        selectAreaAtPoint(x, y);
        break;
    }

    // Every event is consumed so the rest of the gesture keeps arriving here.
    return true;
  }

  /**
   * Consumes the D-pad key presses handled here so that their handling happens once, on key up.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    switch (keyCode) {
      case KeyEvent.KEYCODE_DPAD_CENTER:
      case KeyEvent.KEYCODE_DPAD_UP:
      case KeyEvent.KEYCODE_DPAD_DOWN:
      case KeyEvent.KEYCODE_DPAD_LEFT:
      case KeyEvent.KEYCODE_DPAD_RIGHT:
        return true;
      default:
        return super.onKeyDown(keyCode, event);
    }
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    int orientation = getResources().getConfiguration().orientation;
    boolean isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT;

    // Any orientation other than portrait, undefined included, reads and writes the landscape
    // slot.
    if (isPortrait) {
      orientation = Configuration.ORIENTATION_PORTRAIT;
    } else {
      orientation = Configuration.ORIENTATION_LANDSCAPE;
    }

    int columns = selectedLayout.getColumns(orientation);
    int rows = selectedLayout.getRows(orientation);

    // Any key up, even one not handled below, hides the tutorial.
    hideTutorial();
    switch (keyCode) {
      case KeyEvent.KEYCODE_DPAD_CENTER: {
        if (layoutSelectorAcceptListener != null) {
          layoutSelectorAcceptListener.onSelectionAccepted();
        }

        return true;
      }
      case KeyEvent.KEYCODE_DPAD_UP: {
        int newRows = rows - 1;
        // Up removes a row but never goes below one.
        if (newRows > 0) {
          applySelection(columns, newRows, isPortrait);
        }

        return true;
      }
      case KeyEvent.KEYCODE_DPAD_DOWN: {
        int newRows = rows + 1;
        if (newRows <= maxRows) {
          // Down needs the new grid row to exist; the columns are clamped to that row's box count.
          // With maxSelected 6, 3 columns and 2 rows, row 3 holds 2 boxes, so the selection
          // becomes 2 by 3.
          int max = getMaxSelectableCells(newRows);
          if (max != -1) {
            applySelection(Math.min(columns, max), newRows, isPortrait);
          }
        }

        return true;
      }
      case KeyEvent.KEYCODE_DPAD_LEFT: {
        int newColumns = columns + 1;
        if (newColumns <= maxColumns) {
          // Rows are clamped to the number of rows that hold a box in the new column.
          int max = 0;
          for (int i = 0; i < selectorGrid.getChildCount(); i++) {
            if (((LinearLayout) selectorGrid.getChildAt(i)).getChildCount() >= newColumns) {
              max++;
            }
          }
          if (max > 0) {
            applySelection(newColumns, Math.min(rows, max), isPortrait);
          }
        }

        return true;
      }
      case KeyEvent.KEYCODE_DPAD_RIGHT: {
        // Right removes a column but never goes below one.
        int newColumns = columns - 1;
        if (newColumns > 0) {
          applySelection(newColumns, rows, isPortrait);
        }

        return true;
      }
      default:
        return super.onKeyUp(keyCode, event);
    }
  }

  /**
   * Returns the box count of the 1-based grid row, or -1 when that row is absent, because
   * getChildAt returns null for an index past the rows that were kept.
   */
  private int getMaxSelectableCells(int newRows) {
    int max;
    LinearLayout affectedRow = (LinearLayout) selectorGrid.getChildAt(newRows - 1);
    if (affectedRow != null) {
      max = affectedRow.getChildCount();
    } else {
      max = -1;
    }

    return max;
  }

  /**
   * The listener is called without a null check, so it must be set before any key input reaches
   * here.
   */
  private void applySelection(int columns, int rows, boolean portrait) {
    selectArea(columns, rows);
    if (portrait) {
      selectedLayout.setPortrait(columns, rows);
    } else {
      selectedLayout.setLandscape(columns, rows);
    }
    listener.onSelectionChanged(selectedLayout);
  }

  /**
   * Picks the box whose centre is nearest the point by straight-line distance and selects the
   * rectangle up to it, as 1-based column and row. The strict comparison keeps the earlier box on
   * a tie, and an empty grid falls back to 1 by 1.
   */
  private void selectAreaAtPoint(int x, int y) {
    hideTutorial();
    float distance;
    float shortestDistance = Float.MAX_VALUE;

    int column = 1;
    int row = 1;

    for (int i = 0; i < selectorGrid.getChildCount(); i++) {
      LinearLayout rowLayout = (LinearLayout) selectorGrid.getChildAt(i);

      for (int j = 0; j < rowLayout.getChildCount(); j++) {
        View view = rowLayout.getChildAt(j);

        int[] position = new int[2];
        view.getLocationOnScreen(position);

        int xHalf = view.getWidth() / 2;
        int yHalf = view.getHeight() / 2;
        distance = (float) Math.hypot(diff(x, position[0] + xHalf), diff(y, position[1] + yHalf));

        if (distance < shortestDistance) {
          shortestDistance = distance;
          row = i + 1;
          column = j + 1;
        }
      }
    }

    selectArea(column, row);

    boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

    if (isPortrait) {
      selectedLayout.setPortrait(column, row);
    } else {
      selectedLayout.setLandscape(column, row);
    }

    listener.onSelectionChanged(selectedLayout);
  }

  /**
   * Absolute difference of the two coordinates.
   */
  private int diff(int a, int b) {
    return a > b ? a - b : b - a;
  }

  /**
   * Shows a two-box row with the second box selected, and sizes the hand image to one box side.
   */
  private void createTutorialBoxes(LinearLayout.LayoutParams boxParams) {
    tutorialBoxes.removeAllViewsInLayout();
    LinearLayout row = createRow();
    View box1 = createBox();
    View box2 = createBox();

    box2.setSelected(true);

    row.addView(box1, boxParams);
    row.addView(box2, boxParams);
    tutorialBoxes.addView(row, rowParams);

    int newSize = boxParams.width;
    ViewGroup.MarginLayoutParams handParams = (ViewGroup.MarginLayoutParams) tutorialHand.getLayoutParams();
    handParams.width = newSize;
    handParams.leftMargin = (int) (HAND_LEFT_MARGIN_FACTOR * newSize);
    handParams.topMargin = (int) (HAND_TOP_MARGIN_FACTOR * newSize);

    tutorial.setVisibility(VISIBLE);
  }

  private void hideTutorial() {
    if (tutorial.isActivated()) {
      tutorial.setActivated(false);
      // Fades the tutorial to transparent but leaves its visibility unchanged.
      tutorial.animate().alpha(0f);
    }
  }

  /**
   * A box at 0-based row i and column j is selected when it lies inside the columns by rows
   * rectangle. The first box is always selected, so even zero arguments leave one box highlighted.
   */
  private void selectArea(int columns, int rows) {
    for (int i = 0; i < selectorGrid.getChildCount(); i++) {
      LinearLayout row = (LinearLayout) selectorGrid.getChildAt(i);

      for (int j = 0; j < row.getChildCount(); j++) {
        View view = row.getChildAt(j);
        if ((columns >= j + 1 && rows >= i + 1) || (i == 0 && j == 0)) {
          view.setSelected(true);
        } else {
          view.setSelected(false);
        }
      }
    }
  }

  private LinearLayout.LayoutParams calculateBoxParams() {
    int orientation = getResources().getConfiguration().orientation;
    boolean isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT;
    // The side is the smaller of the per-cell width and the per-cell height. For example, 1000 by
    // 600 in portrait with 4 columns and 3 rows gives min(225, 180) = 180.
    double targetdimension =
            Math.min(selectorGridWidth * DIMENSION_TO_MARGIN_FRACTION / (isPortrait ? maxColumns : maxRows),
                    selectorGridHeight * DIMENSION_TO_MARGIN_FRACTION / (isPortrait ? maxRows : maxColumns));
    LinearLayout.LayoutParams boxParams = new LinearLayout.LayoutParams(
            (int) targetdimension, (int) targetdimension);
    int margin = (int) (((1 - DIMENSION_TO_MARGIN_FRACTION) * targetdimension) / 2);
    boxParams.setMargins(margin, margin, margin, margin);
    return boxParams;
  }

  private LinearLayout createRow() {
    LinearLayout linearLayout = new LinearLayout(getContext());

    linearLayout.setLayoutParams(rowParams);

    return linearLayout;
  }

  private View createBox() {
    View view = new View(getContext());

    // mutate gives each box its own drawable, so changes to one box's drawable do not reach the
    // template or the other boxes.
    Drawable newDrawable = LayoutSelectorView.this.boxDrawableTemplate.getConstantState().newDrawable().mutate();
    view.setBackground(newDrawable);

    return view;
  }
}
