package androidx.cardview;

public final class R {
  private R() {}

  public static final class attr {
    private attr() {}

    /**
     * Background color for CardView.
     */
    public static final int cardBackgroundColor=0x7f0400b9;

    /**
     * Corner radius for CardView.
     */
    public static final int cardCornerRadius=0x7f0400ba;

    /**
     * Elevation for CardView.
     */
    public static final int cardElevation=0x7f0400bb;

    /**
     * Maximum Elevation for CardView.
     */
    public static final int cardMaxElevation=0x7f0400bd;

    /**
     * Add padding to CardView on v20 and before to prevent intersections between the Card content and
     * rounded corners.
     */
    public static final int cardPreventCornerOverlap=0x7f0400be;

    /**
     * Add padding in API v21+ as well to have the same measurements with previous versions.
     */
    public static final int cardUseCompatPadding=0x7f0400bf;

    public static final int cardViewStyle=0x7f0400c0;

    /**
     * Inner padding between the edges of the Card and children of the CardView.
     */
    public static final int contentPadding=0x7f040166;

    /**
     * Bottom inner padding between the edges of the Card and children of the CardView.
     */
    public static final int contentPaddingBottom=0x7f040167;

    /**
     * Left inner padding between the edges of the Card and children of the CardView.
     */
    public static final int contentPaddingLeft=0x7f040169;

    /**
     * Right inner padding between the edges of the Card and children of the CardView.
     */
    public static final int contentPaddingRight=0x7f04016a;

    /**
     * Top inner padding between the edges of the Card and children of the CardView.
     */
    public static final int contentPaddingTop=0x7f04016c;
  }
  public static final class color {
    private color() {}

    public static final int cardview_dark_background=0x7f06005c;

    public static final int cardview_light_background=0x7f06005d;

    public static final int cardview_shadow_end_color=0x7f06005e;

    public static final int cardview_shadow_start_color=0x7f06005f;
  }
  public static final class dimen {
    private dimen() {}

    public static final int cardview_compat_inset_shadow=0x7f07005d;

    public static final int cardview_default_elevation=0x7f07005e;

    public static final int cardview_default_radius=0x7f07005f;
  }
  public static final class style {
    private style() {}

    public static final int Base_CardView=0x7f150012;

    public static final int CardView=0x7f150123;

    public static final int CardView_Dark=0x7f150124;

    public static final int CardView_Light=0x7f150125;
  }
  /**
     Attributes that can be used with a CardView.
     
     <p>Includes the following attributes:</p>
     <table>
     <colgroup align="left" />
     <colgroup align="left" />
     <tr><th>Attribute</th><th>Description</th></tr>
     <tr><td>{@link #CardView_android_minWidth androidminWidth}</td><td> Minimum width for this view. </td></tr>
     <tr><td>{@link #CardView_android_minHeight androidminHeight}</td><td> Minimum height for this view. </td></tr>
     <tr><td>{@link #CardView_cardBackgroundColor cardBackgroundColor}</td><td>Background color for CardView.</td></tr>
     <tr><td>{@link #CardView_cardCornerRadius cardCornerRadius}</td><td>Corner radius for CardView.</td></tr>
     <tr><td>{@link #CardView_cardElevation cardElevation}</td><td>Elevation for CardView.</td></tr>
     <tr><td>{@link #CardView_cardMaxElevation cardMaxElevation}</td><td>Maximum Elevation for CardView.</td></tr>
     <tr><td>{@link #CardView_cardPreventCornerOverlap cardPreventCornerOverlap}</td><td>Add padding to CardView on v20 and before to prevent intersections between the Card content and
     rounded corners.</td></tr>
     <tr><td>{@link #CardView_cardUseCompatPadding cardUseCompatPadding}</td><td>Add padding in API v21+ as well to have the same measurements with previous versions.</td></tr>
     <tr><td>{@link #CardView_contentPadding contentPadding}</td><td>Inner padding between the edges of the Card and children of the CardView.</td></tr>
     <tr><td>{@link #CardView_contentPaddingBottom contentPaddingBottom}</td><td>Bottom inner padding between the edges of the Card and children of the CardView.</td></tr>
     <tr><td>{@link #CardView_contentPaddingLeft contentPaddingLeft}</td><td>Left inner padding between the edges of the Card and children of the CardView.</td></tr>
     <tr><td>{@link #CardView_contentPaddingRight contentPaddingRight}</td><td>Right inner padding between the edges of the Card and children of the CardView.</td></tr>
     <tr><td>{@link #CardView_contentPaddingTop contentPaddingTop}</td><td>Top inner padding between the edges of the Card and children of the CardView.</td></tr>
     </table>
     @see #CardView_android_minWidth
     @see #CardView_android_minHeight
     @see #CardView_cardBackgroundColor
     @see #CardView_cardCornerRadius
     @see #CardView_cardElevation
     @see #CardView_cardMaxElevation
     @see #CardView_cardPreventCornerOverlap
     @see #CardView_cardUseCompatPadding
     @see #CardView_contentPadding
     @see #CardView_contentPaddingBottom
     @see #CardView_contentPaddingLeft
     @see #CardView_contentPaddingRight
     @see #CardView_contentPaddingTop
   */
  public static final class styleable {
    private styleable() {}

    /**
     * Minimum width for this view.
     * 
     * @attr name android:minWidth
     */
    public static final int CardView_android_minWidth = 0;
    /**
     * Minimum height for this view.
     * 
     * @attr name android:minHeight
     */
    public static final int CardView_android_minHeight = 1;
    /**
     * Background color for CardView.
     * 
     * @attr name cardBackgroundColor
     */
    public static final int CardView_cardBackgroundColor = 2;
    /**
     * Corner radius for CardView.
     * 
     * @attr name cardCornerRadius
     */
    public static final int CardView_cardCornerRadius = 3;
    /**
     * Elevation for CardView.
     * 
     * @attr name cardElevation
     */
    public static final int CardView_cardElevation = 4;
    /**
     * Maximum Elevation for CardView.
     * 
     * @attr name cardMaxElevation
     */
    public static final int CardView_cardMaxElevation = 5;
    /**
     * Add padding to CardView on v20 and before to prevent intersections between the Card content and
     * rounded corners.
     * 
     * @attr name cardPreventCornerOverlap
     */
    public static final int CardView_cardPreventCornerOverlap = 6;
    /**
     * Add padding in API v21+ as well to have the same measurements with previous versions.
     * 
     * @attr name cardUseCompatPadding
     */
    public static final int CardView_cardUseCompatPadding = 7;
    /**
     * Inner padding between the edges of the Card and children of the CardView.
     * 
     * @attr name contentPadding
     */
    public static final int CardView_contentPadding = 8;
    /**
     * Bottom inner padding between the edges of the Card and children of the CardView.
     * 
     * @attr name contentPaddingBottom
     */
    public static final int CardView_contentPaddingBottom = 9;
    /**
     * Left inner padding between the edges of the Card and children of the CardView.
     * 
     * @attr name contentPaddingLeft
     */
    public static final int CardView_contentPaddingLeft = 10;
    /**
     * Right inner padding between the edges of the Card and children of the CardView.
     * 
     * @attr name contentPaddingRight
     */
    public static final int CardView_contentPaddingRight = 11;
    /**
     * Top inner padding between the edges of the Card and children of the CardView.
     * 
     * @attr name contentPaddingTop
     */
    public static final int CardView_contentPaddingTop = 12;
    public static final int[] CardView = {
      0x0101013f, 0x01010140, 0x7f0400b9, 0x7f0400ba,
      0x7f0400bb, 0x7f0400bd, 0x7f0400be, 0x7f0400bf,
      0x7f040166, 0x7f040167, 0x7f040169, 0x7f04016a,
      0x7f04016c
    };
  }
}
