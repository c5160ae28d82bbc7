package androidx.recyclerview;

public final class R {
  private R() {}

  public static final class attr {
    private attr() {}

    /**
     * Whether fast scrolling is enabled.
     */
    public static final int fastScrollEnabled=0x7f040205;

    /**
     * Reference to a Drawable resource to use as the horizontal fast scroll thumb.
     */
    public static final int fastScrollHorizontalThumbDrawable=0x7f040206;

    /**
     * Reference to a Drawable resource to use as the horizontal fast scroll track.
     */
    public static final int fastScrollHorizontalTrackDrawable=0x7f040207;

    /**
     * Reference to a Drawable resource to use as the vertical fast scroll thumb.
     */
    public static final int fastScrollVerticalThumbDrawable=0x7f040208;

    /**
     * Reference to a Drawable resource to use as the vertical fast scroll track.
     */
    public static final int fastScrollVerticalTrackDrawable=0x7f040209;

    /**
     * Type of the layout of this RecyclerView. If this is set in the layout XML, a LayoutManager will
     * be constructed and attached to the RecyclerView.
     */
    public static final int layoutManager=0x7f0402c5;

    public static final int recyclerViewStyle=0x7f040414;

    /**
     * When set to true, RecyclerView will layout, populate and recycle elements from the end of the
     * list to the beginning (bottom to top in vertical layout, right to left in horizontal layout).
     * <p>
     * Some LayoutManagers, like {@link androidx.recyclerview.widget.LinearLayoutManager},
     * supports this properties, but are not required to.
     */
    public static final int reverseLayout=0x7f040420;

    /**
     * Controls the number of columns in the list. This is currently only meaningful for the
     * {@link androidx.recyclerview.widget.GridLayoutManager}.
     */
    public static final int spanCount=0x7f040473;

    /**
     * Set it to true when you want LayoutManager to always layout your RecyclerView from the end.
     */
    public static final int stackFromEnd=0x7f040484;
  }
  public static final class dimen {
    private dimen() {}

    /**
     * Default thickness of fastscroll bar
     */
    public static final int fastscroll_default_thickness=0x7f0700c9;

    /**
     * Margin of fastscroll bar
     */
    public static final int fastscroll_margin=0x7f0700ca;

    /**
     * Minimum range to show fastscroll bar
     */
    public static final int fastscroll_minimum_range=0x7f0700cb;

    /**
     * Maximum distance to scroll per frame in pixels.
     */
    public static final int item_touch_helper_max_drag_scroll_per_frame=0x7f0700d9;

    /**
     * The maximum speed a view can have when it is released via a fling interaction.
     */
    public static final int item_touch_helper_swipe_escape_max_velocity=0x7f0700da;

    /**
     * The minimum speed a view should be released via a fling interaction.
     */
    public static final int item_touch_helper_swipe_escape_velocity=0x7f0700db;
  }
  public static final class id {
    private id() {}

    public static final int item_touch_helper_previous_elevation=0x7f0a0265;
  }
  /**
     Attributes that can be used with a RecyclerView.
     
     <p>Includes the following attributes:</p>
     <table>
     <colgroup align="left" />
     <colgroup align="left" />
     <tr><th>Attribute</th><th>Description</th></tr>
     <tr><td>{@link #RecyclerView_android_clipToPadding android:clipToPadding}</td><td></td></tr>
     <tr><td>{@link #RecyclerView_android_descendantFocusability android:descendantFocusability}</td><td></td></tr>
     <tr><td>{@link #RecyclerView_android_orientation android:orientation}</td><td></td></tr>
     <tr><td>{@link #RecyclerView_fastScrollEnabled fastScrollEnabled}</td><td>Whether fast scrolling is enabled.</td></tr>
     <tr><td>{@link #RecyclerView_fastScrollHorizontalThumbDrawable fastScrollHorizontalThumbDrawable}</td><td>Reference to a Drawable resource to use as the horizontal fast scroll thumb.</td></tr>
     <tr><td>{@link #RecyclerView_fastScrollHorizontalTrackDrawable fastScrollHorizontalTrackDrawable}</td><td>Reference to a Drawable resource to use as the horizontal fast scroll track.</td></tr>
     <tr><td>{@link #RecyclerView_fastScrollVerticalThumbDrawable fastScrollVerticalThumbDrawable}</td><td>Reference to a Drawable resource to use as the vertical fast scroll thumb.</td></tr>
     <tr><td>{@link #RecyclerView_fastScrollVerticalTrackDrawable fastScrollVerticalTrackDrawable}</td><td>Reference to a Drawable resource to use as the vertical fast scroll track.</td></tr>
     <tr><td>{@link #RecyclerView_layoutManager layoutManager}</td><td>Type of the layout of this RecyclerView.</td></tr>
     <tr><td>{@link #RecyclerView_reverseLayout reverseLayout}</td><td>When set to true, RecyclerView will layout, populate and recycle elements from the end of the
     list to the beginning (bottom to top in vertical layout, right to left in horizontal layout).</td></tr>
     <tr><td>{@link #RecyclerView_spanCount spanCount}</td><td>Controls the number of columns in the list.</td></tr>
     <tr><td>{@link #RecyclerView_stackFromEnd stackFromEnd}</td><td>Set it to true when you want LayoutManager to always layout your RecyclerView from the end.</td></tr>
     </table>
     @see #RecyclerView_android_clipToPadding
     @see #RecyclerView_android_descendantFocusability
     @see #RecyclerView_android_orientation
     @see #RecyclerView_fastScrollEnabled
     @see #RecyclerView_fastScrollHorizontalThumbDrawable
     @see #RecyclerView_fastScrollHorizontalTrackDrawable
     @see #RecyclerView_fastScrollVerticalThumbDrawable
     @see #RecyclerView_fastScrollVerticalTrackDrawable
     @see #RecyclerView_layoutManager
     @see #RecyclerView_reverseLayout
     @see #RecyclerView_spanCount
     @see #RecyclerView_stackFromEnd
   */
  public static final class styleable {
    private styleable() {}

    public static final int RecyclerView_android_clipToPadding = 1;
    public static final int RecyclerView_android_descendantFocusability = 2;
    public static final int RecyclerView_android_orientation = 0;
    /**
     * Whether fast scrolling is enabled.
     * 
     * @attr name fastScrollEnabled
     */
    public static final int RecyclerView_fastScrollEnabled = 3;
    /**
     * Reference to a Drawable resource to use as the horizontal fast scroll thumb.
     * 
     * @attr name fastScrollHorizontalThumbDrawable
     */
    public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
    /**
     * Reference to a Drawable resource to use as the horizontal fast scroll track.
     * 
     * @attr name fastScrollHorizontalTrackDrawable
     */
    public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
    /**
     * Reference to a Drawable resource to use as the vertical fast scroll thumb.
     * 
     * @attr name fastScrollVerticalThumbDrawable
     */
    public static final int RecyclerView_fastScrollVerticalThumbDrawable = 6;
    /**
     * Reference to a Drawable resource to use as the vertical fast scroll track.
     * 
     * @attr name fastScrollVerticalTrackDrawable
     */
    public static final int RecyclerView_fastScrollVerticalTrackDrawable = 7;
    /**
     * Type of the layout of this RecyclerView. If this is set in the layout XML, a LayoutManager will
     * be constructed and attached to the RecyclerView.
     * 
     * @attr name layoutManager
     */
    public static final int RecyclerView_layoutManager = 8;
    /**
     * When set to true, RecyclerView will layout, populate and recycle elements from the end of the
     * list to the beginning (bottom to top in vertical layout, right to left in horizontal layout).
     * <p>
     * Some LayoutManagers, like {@link androidx.recyclerview.widget.LinearLayoutManager},
     * supports this properties, but are not required to.
     * 
     * @attr name reverseLayout
     */
    public static final int RecyclerView_reverseLayout = 9;
    /**
     * Controls the number of columns in the list. This is currently only meaningful for the
     * {@link androidx.recyclerview.widget.GridLayoutManager}.
     * 
     * @attr name spanCount
     */
    public static final int RecyclerView_spanCount = 10;
    /**
     * Set it to true when you want LayoutManager to always layout your RecyclerView from the end.
     * 
     * @attr name stackFromEnd
     */
    public static final int RecyclerView_stackFromEnd = 11;
    public static final int[] RecyclerView = {
      0x010100c4, 0x010100eb, 0x010100f1, 0x7f040205,
      0x7f040206, 0x7f040207, 0x7f040208, 0x7f040209,
      0x7f0402c5, 0x7f040420, 0x7f040473, 0x7f040484
    };
  }
}
