/*
 * Draws an editable daily intensity curve built from program points, plus effect icons and
 * optional lunar-cycle shading, for the editing activity. The curve and shading are drawn three
 * times: a center copy and copies shifted left and right by half the view width (left_shif*2).
 * setData stores the program and lists and requests a redraw. onDraw then paints, in order, the
 * curves, the point markers, the effect icons and the lunar overlays, and rebuilds the hit
 * rectangles that the touch listener tests, so taps map to points only after a draw has run. All
 * pixel positions come from the Func helper (getTimeX, getTIntensityY, getLinePoint).
 */
package com.lorrilor.custom_view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.lorrilor.EditProgramActivity;
import com.lorrilor.R;
import com.lorrilor.custom_enum.PowerType;
import com.lorrilor.datastruct.Program;
import com.lorrilor.datastruct.ProgramEffect;
import com.lorrilor.datastruct.ProgramPoint;
import com.lorrilor.function.Func;
import com.lorrilor.function.FuncManager;
import com.lorrilor.value.Pattle_RGB;

import java.util.ArrayList;
import java.util.List;

public class EditProgramView extends View {
	/**
	 * Helper from FuncManager that turns minutes into x, intensity into y, and dp into pixels;
	 * every coordinate in this view depends on it.
	 */
	Func mFunc;
	private Context mContext;
	private Paint backgroundPant;
	private Paint pointPaint,strokePaint, linePaint, acclimationPaint;
	private Paint centerLinePaint, lunarCyclePaint;
	private Paint LunarLinePaint;
	private Path linePath;
	private List<ProgramPoint> pointList;
	public List<ProgramPoint> getPointList() {
		return pointList;
	}
	public void setPointList(List<ProgramPoint> pointList) {
		this.pointList = pointList;
	}
	public List<ProgramEffect> getEffectList() {
		return effectList;
	}
	public void setEffectList(List<ProgramEffect> effectList) {
		this.effectList = effectList;
	}
	private List<ProgramEffect> effectList;
	private List<int[]> line_point ;
	private int CanvasWidth,CanvasHeight;
	/**
	 * Marker bounds and larger tap areas, both index-aligned with pointList (entry i belongs to
	 * pointList.get(i)) and rebuilt on every onDraw.
	 */
	private RectF[] rect_point,rect_pointTouch;
	private double ppi;
	private int minute_of_day = 0;;
	public int getMinute_of_day() {
		return minute_of_day;
	}
	public void setMinute_of_day(int minute_of_day) {
		this.minute_of_day = minute_of_day;
	}
	/**
	 * Set here in dp; initPaint converts both to pixels once, so after construction they hold
	 * pixel radii.
	 */
	private int nomal_R = 3, touch_R = 7;
	private int width;//整體視圖的寬度
	private int height;//整體視圖的高度
	int mColor1, mColor2;
	Button view,view2;
	int colorstart = Color.argb(255, 0, 0, 255);
	int colortran = Color.argb(77, 255, 255, 255);
	/**
	 * A quarter of the view width, set in onSizeChanged; it is passed to getTimeX and, doubled, is
	 * the half-width offset of the side copies.
	 */
	private int left_shif = 0;
	private Program program;
	private RectF leftLunar1, leftLunar2, rightLunar1, rightLunar2;
	/**
	 * The context is cast to EditProgramActivity; if that cast throws, the catch block skips both
	 * initPaint and the touch listener, so the paints stay null.
	 */
	public EditProgramView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mFunc=FuncManager.getInstance().getFunc(context);
		mContext = context;

		if (context != null) {
			line_point = new ArrayList<int[]>();
			mColor1 = Color.BLACK;
			mColor2 = Color.BLACK;
			linePath = new Path();
			try {
				final EditProgramActivity editProgramActivity=(EditProgramActivity)context;

			initPaint();
			// While the activity is in preview mode touches are ignored; otherwise the index of
			// the tapped point is reported through pointTuch.
			this.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if(editProgramActivity!=null) {
							if (editProgramActivity.isPreview()) return  false;
						}
							if(rect_pointTouch!=null) {
								// Tap areas of nearby points can overlap; the loop stops at the
								// first match, so the point with the lower index wins.
								for (int i = 0; i < rect_pointTouch.length; i++) {
									if (rect_pointTouch[i].contains(event.getX(), event.getY())) {
										if(editProgramActivity!=null)
									editProgramActivity.pointTuch(i);
										break;
									}
								}

							}
							// Returning false leaves the event unconsumed, so the view's own touch
							// handling still receives it.
							return false;

				}
			});
			}catch(Exception ex){}
		}
		}
	/**
	 * 当控件大小改变时触发
	 * 获取control的宽高度
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Example: w = 1080 gives left_shif = 270, so the side copies sit 540 px left and right of
		// the center copy.
		left_shif = w/4;
		width = w;
		height = h;
		super.onSizeChanged(w, h, oldw, oldh);
	}
	/**
	 * Stores the lists by reference, clears the cached line points and the path, and calls
	 * invalidate so onDraw repaints with the new program; the minute passed in is kept for
	 * getMinute_of_day.
	 */
	public void setData(Program data, List<ProgramPoint> point, List<ProgramEffect> effect,int min) {
		pointList = point;
		effectList=effect;
		minute_of_day=min;
		line_point.clear();
		linePath.reset();
		program = data;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Cached so the acclimation gradient in the draw helpers can span the full canvas height.
		CanvasWidth =canvas.getWidth();
		CanvasHeight=canvas.getHeight();
		// Nothing is drawn until a program is set; past this check pointList and effectList are
		// read without null checks, so setData must pass non-null lists along with the program.
		if(program != null){
			// Curves go first so the markers, icons and lunar overlays painted later appear on top
			// of them.
			drawLineAcclimation(canvas);
			drawLeftHalfLine(canvas);
			drawRightHalfLine(canvas);
			// Recreated each frame at pointList's size so indexes stay aligned with the list even
			// after points are added or removed.
			rect_point = new RectF[pointList.size()];
			rect_pointTouch=new RectF[pointList.size()];
			int i = 0;
			for(ProgramPoint pp:pointList)
			{
				// Markers are placed only at center-copy positions; the side copies show curves
				// and shading only.
				float x = mFunc.getTimeX(mContext,canvas.getWidth(), pp.getMinute_of_day(),left_shif);
				float y = mFunc.getTIntensityY(mContext,canvas.getHeight(), pp.getIntensity());
				// A selected point gets the larger touch_R radius and a 3 dp outline, others
				// nomal_R and 2 dp; strokePaint is shared, so its width must be set before each
				// oval is drawn.
				if(pp.isClick()){
					rect_point[i] = new RectF((int)(x-touch_R),(int)(y-touch_R) , (int)(x+touch_R) ,(int)(y+touch_R) );
					strokePaint.setStrokeWidth(mFunc.convertDpToPixel(3,mContext));
				}else{
					rect_point[i] = new RectF((int)(x-nomal_R),(int)(y-nomal_R) , (int)(x+nomal_R) ,(int)(y+nomal_R) );
					strokePaint.setStrokeWidth(mFunc.convertDpToPixel(2,mContext));
				}

				// The tap area is a square of half-side 2*touch_R whatever the selection state;
				// e.g. touch_R = 21 px gives an 84 px square.
				rect_pointTouch[i]= new RectF((int)(x-2*touch_R),(int)(y-2*touch_R) , (int)(x+2*touch_R) ,(int)(y+2*touch_R) );
				  // The fill comes from the Pattle_RGB table indexed by the point's angle, so the
				  // angle must be a valid index into that table.
				  pointPaint.setColor(Pattle_RGB.pattle_rgb[pp.getAngle()]);
				canvas.drawOval(rect_point[i], pointPaint);
				canvas.drawOval(rect_point[i], strokePaint);
				i++;
			}
			i=0;
			RectF[] rect_effect = new RectF[effectList.size()];
			for(ProgramEffect effect:effectList) {
				float x = mFunc.getTimeX(mContext, canvas.getWidth(), effect.getMinute_of_day(), left_shif);
				// The icon depends on the effect type and on whether it is selected; the bitmap is
				// decoded on each draw and centered on the effect's x along the top edge (y = 0).
				int drawable = mFunc.getEffectResourceIDDraw(effect.getEffect_type(), effect.isClick());
				float y = 0;
				Bitmap bitmap1 = BitmapFactory.decodeResource(mContext.getResources(), drawable) ;
				canvas .drawBitmap(bitmap1,x-(bitmap1 .getWidth()/2),y,null);
				i++;
			}
			// The lunar bands are painted over the curves and markers already drawn; the block
			// below puts markers in the daylight part back on top.
			drawLunarCycle(canvas);
			drawLunarLeftCycle(canvas);
			drawLunarRightCycle(canvas);
			// Redraw the points outside the lunar area so they stay on top of the overlay
			if(program.getLnunarcycle() == PowerType.PowerON.getValue()) {
				// With dawn before dusk the shaded bands are midnight to dawn and dusk to midnight
				// (1440). A marker lying entirely inside either band stays under the shading;
				// otherwise it is redrawn if its minute falls between dawn and dusk. Example: dawn
				// 360, dusk 1080; a point at 720 is redrawn, a point at 120 stays shaded.
				if (program.getDawn_time() < program.getDusk_time()) {
					RectF rect_morning = new RectF(mFunc.getTimeX(mContext,canvas.getWidth(), 0,left_shif), 0,
							mFunc.getTimeX(mContext,canvas.getWidth(), program.getDawn_time(),left_shif), canvas.getHeight());
					RectF rect_night = new RectF(mFunc.getTimeX(mContext,canvas.getWidth(), program.getDusk_time(),left_shif),
							0, mFunc.getTimeX(mContext,canvas.getWidth(), 1440,left_shif), canvas.getHeight());
					for(i=0;i<rect_point.length;i++)
					{
						if(rect_morning.contains(rect_point[i])||rect_night.contains(rect_point[i]))
						{

						}else if(pointList.get(i).getMinute_of_day()<=program.getDusk_time()&&pointList.get(i).getMinute_of_day()>=program.getDawn_time())
						{

							// Same selected and normal outline widths as the first marker pass, so
							// redrawn markers look identical.
							if (pointList.get(i).isClick()) {
								strokePaint.setStrokeWidth(mFunc.convertDpToPixel(3,mContext));
							} else {
								strokePaint.setStrokeWidth(mFunc.convertDpToPixel(2,mContext));
							}
								pointPaint.setColor(Pattle_RGB.pattle_rgb[pointList.get(i).getAngle()]);
								canvas.drawOval(rect_point[i], pointPaint);
								canvas.drawOval(rect_point[i], strokePaint);
						}
					}
				} else {
					RectF rect_night = new RectF();
					rect_night.left=mFunc.getTimeX(mContext,canvas.getWidth(), program.getDusk_time(),left_shif);
					rect_night.top=0;
					rect_night.bottom = canvas.getHeight();
					rect_night.right=mFunc.getTimeX(mContext,canvas.getWidth(), program.getDawn_time(),left_shif);
					for(i=0;i<rect_point.length;i++){
						if(!rect_night.contains(rect_point[i])||!rect_night.contains(rect_point[i])){
							if (pointList.get(i).isClick()) {
								strokePaint.setStrokeWidth(mFunc.convertDpToPixel(3,mContext));
							} else {
								strokePaint.setStrokeWidth(mFunc.convertDpToPixel(2,mContext));
							}
							pointPaint.setColor(Pattle_RGB.pattle_rgb[pointList.get(i).getAngle()]);
							canvas.drawOval(rect_point[i], pointPaint);
							canvas.drawOval(rect_point[i], strokePaint);
						}
					}

				}
				// Called during onDraw whenever the lunar cycle is on, so another frame is
				// scheduled and the view keeps redrawing for as long as the mode stays on.
				invalidate();
			}

		}
		super.onDraw(canvas);
	}
	/**
	 * Must run before onDraw, which uses every paint created here; it also turns the radius fields
	 * from dp into pixels.
	 */
	private void initPaint(){
		backgroundPant = new Paint();
		backgroundPant.setColor(Color.BLACK);
		backgroundPant.setStrokeWidth(10);

		lunarCyclePaint = new Paint();
		lunarCyclePaint.setColor( getResources().getColor(R.color.lunarcycle)  );

		// Display density, used below to give the center line a width of 1 dp.
		ppi = getResources().getDisplayMetrics().density;
		nomal_R = (int)mFunc.convertDpToPixel(nomal_R, mContext);
		touch_R = (int)mFunc.convertDpToPixel(touch_R, mContext);
		pointPaint = new Paint();
		// Starting fill only; onDraw sets the color from each point's angle before drawing it.
		pointPaint.setColor(Pattle_RGB.pattle_rgb[265]);
		strokePaint=new Paint();
		strokePaint.setColor(Color.WHITE);
		strokePaint.setStrokeWidth((int)(mFunc.convertDpToPixel(1,mContext)));
		strokePaint.setStyle(Paint.Style.STROKE);
		linePaint = new Paint();
		linePaint.setColor(Color.WHITE);
		linePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		linePaint.setStrokeWidth(mFunc.convertDpToPixel(2,mContext));

		acclimationPaint = new Paint();
		acclimationPaint.setDither(true);
		acclimationPaint.setAlpha(255);

		centerLinePaint = new Paint();
		centerLinePaint.setStyle(Paint.Style.STROKE);
		centerLinePaint.setStrokeWidth((int) (1 * ppi));
		centerLinePaint.setColor( getResources().getColor( R.color.color_e)  );

		LunarLinePaint = new Paint();
		LunarLinePaint.setStrokeWidth(3);
		LunarLinePaint.setStyle(Paint.Style.STROKE);
		LunarLinePaint.setColor(mContext.getResources().getColor(R.color.lunar_blue_line));
		LunarLinePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
	}
	/**
	 * Draws the same curve and optional acclimation fill as drawLineAcclimation, with every x
	 * moved left by left_shif*2 (half the view width).
	 */
	private void drawLeftHalfLine(Canvas canvas) {
		if( pointList == null || pointList.size() <= 0){return;}
		// Pixel [x, y] pairs of the curve; the list must be non-empty, because its first and last
		// entries are read below.
		List<int[]> _line_point 	= mFunc.getLinePoint(mContext,canvas.getWidth() ,canvas.getHeight(), pointList,left_shif);

		if ( program.getAcclimation() == PowerType.PowerON.getValue() ) {
			int top_y = (int) mFunc.getTIntensityY(mContext,canvas.getHeight(), 0);
			for (ProgramPoint sp : pointList) {
				float x = mFunc.getTimeX(mContext,canvas.getWidth(), sp.getMinute_of_day(),left_shif);
				float y = mFunc
						.getTIntensityY(mContext,canvas.getHeight(), sp.getIntensity());
				if (y < top_y) {
					top_y = (int) y;
				}
			}
			// Reset so this fill shape is not appended to the path built by the previous draw
			// helper, which shares linePath.
			linePath.reset();
			for (int[] point : _line_point) {
				linePath.lineTo(point[0] -left_shif*2, point[1]);
			}
			// These three segments close the shape: down to 3 px below the zero-intensity baseline
			// at the last x, across to the first x, and back up to the first point, so the area
			// under the curve is filled.
			linePath.lineTo(_line_point.get(_line_point.size() - 1)[0]-left_shif*2,
					mFunc.getTIntensityY(mContext,canvas.getHeight(), 0) + 3);
			linePath.lineTo(_line_point.get( 0)[0]-left_shif*2, mFunc.getTIntensityY(mContext,
					canvas.getHeight(), 0) + 3);
			linePath.lineTo(_line_point.get(0)[0]-left_shif*2,
					_line_point.get(0)[1]);
			// The vertical gradient runs from acclimation_color_up at the top of the canvas to
			// acclimation_color_down at the bottom, clamped outside that range.
			acclimationPaint.setShader(new LinearGradient(0, 0, 0, CanvasHeight, mContext.getResources().getColor(R.color.acclimation_color_up) , mContext.getResources().getColor(R.color.acclimation_color_down) , Shader.TileMode.CLAMP));
			canvas.drawPath(linePath, acclimationPaint);
		}
		// Start drawing the line
		int x_first = _line_point.get( 0)[0];
		int y_first = _line_point.get(0)[1];
		for (int[] point : _line_point) {
			canvas.drawLine(x_first-left_shif*2, y_first, point[0]-left_shif*2, point[1],
					linePaint);
			x_first = point[0];
			y_first = point[1];
		}
	}
	/**
	 * Center copy of the curve: fills the area under it with the acclimation gradient when
	 * acclimation is on, then draws it as white segments with no x offset.
	 */
	private void drawLineAcclimation(Canvas canvas) {
		if( pointList == null || pointList.size() <= 0){return;}
		List<int[]> _line_point 	= mFunc.getLinePoint(mContext,canvas.getWidth() ,canvas.getHeight(), pointList,left_shif);

		if ( program.getAcclimation() == PowerType.PowerON.getValue() ) {
			int top_y = (int) mFunc.getTIntensityY(mContext,canvas.getHeight(), 0);
			for (ProgramPoint sp : pointList) {
				float x = mFunc.getTimeX(mContext,canvas.getWidth(), sp.getMinute_of_day(),left_shif);
				float y = mFunc
						.getTIntensityY(mContext,canvas.getHeight(), sp.getIntensity());
				if (y < top_y) {
					top_y = (int) y;
				}
			}
			// linePath is shared with the side-copy helpers, so it is cleared before the fill
			// shape is rebuilt.
			linePath.reset();
			for (int[] point : _line_point) {
				linePath.lineTo(point[0], point[1]);
			}
			// The shape is closed just below the zero-intensity baseline so the gradient fill
			// reaches the bottom of the curve area.
			linePath.lineTo(_line_point.get(_line_point.size() - 1)[0],
					mFunc.getTIntensityY(mContext,canvas.getHeight(), 0) + 3);
			linePath.lineTo(_line_point.get( 0)[0], mFunc.getTIntensityY(mContext,
					canvas.getHeight(), 0) + 3);
			linePath.lineTo(_line_point.get(0)[0],
					_line_point.get(0)[1]);
			acclimationPaint.setShader(new LinearGradient(0, 0, 0, CanvasHeight, mContext.getResources().getColor(R.color.acclimation_color_up) , mContext.getResources().getColor(R.color.acclimation_color_down) , Shader.TileMode.CLAMP));
			canvas.drawPath(linePath, acclimationPaint);
		}
		// Start drawing the line
		int x_first = _line_point.get( 0)[0];
		int y_first = _line_point.get(0)[1];
		for (int[] point : _line_point) {
			canvas.drawLine(x_first, y_first, point[0], point[1],
					linePaint);
			x_first = point[0];
			y_first = point[1];
		}
	}
	/**
	 * Same drawing as drawLineAcclimation, with every x moved right by left_shif*2; e.g. width
	 * 1000 gives a 500 px offset.
	 */
	private void drawRightHalfLine(Canvas canvas) {
		if( pointList == null || pointList.size() <= 0){return;}
		List<int[]> _line_point 	= mFunc.getLinePoint(mContext,canvas.getWidth() ,canvas.getHeight(), pointList,left_shif);

		if ( program.getAcclimation() == PowerType.PowerON.getValue() ) {
			int top_y = (int) mFunc.getTIntensityY(mContext,canvas.getHeight(), 0);
			for (ProgramPoint sp : pointList) {
				float x = mFunc.getTimeX(mContext,canvas.getWidth(), sp.getMinute_of_day(),left_shif);
				float y = mFunc
						.getTIntensityY(mContext,canvas.getHeight(), sp.getIntensity());
				if (y < top_y) {
					top_y = (int) y;
				}
			}
			linePath.reset();
			for (int[] point : _line_point) {
				linePath.lineTo(point[0]+left_shif*2, point[1]);
			}
			linePath.lineTo(_line_point.get(_line_point.size() - 1)[0]+left_shif*2,
					mFunc.getTIntensityY(mContext,canvas.getHeight(), 0) + 3);
			linePath.lineTo(_line_point.get( 0)[0]+left_shif*2, mFunc.getTIntensityY(mContext,
					canvas.getHeight(), 0) + 3);
			linePath.lineTo(_line_point.get(0)[0]+left_shif*2,
					_line_point.get(0)[1]);
			acclimationPaint.setShader(new LinearGradient(0, 0, 0, CanvasHeight, mContext.getResources().getColor(R.color.acclimation_color_up) , mContext.getResources().getColor(R.color.acclimation_color_down) , Shader.TileMode.CLAMP));
			canvas.drawPath(linePath, acclimationPaint);
		}
		// Start drawing the line
		int x_first = _line_point.get( 0)[0];
		int y_first = _line_point.get(0)[1];
		for (int[] point : _line_point) {
			canvas.drawLine(x_first+left_shif*2, y_first, point[0]+left_shif*2, point[1],
					linePaint);
			x_first = point[0];
			y_first = point[1];
		}
	}
	/**
	 * When the lunar cycle is on, shades the night part of the center copy. With dawn before dusk
	 * there are two bands, 0 to dawn and dusk to 1440 minutes; otherwise one band from dusk to
	 * dawn. Each band also gets a horizontal marker line from drawLunarCycleLine.
	 */
	private void drawLunarCycle(Canvas canvas) {
		if(program.getLnunarcycle() == PowerType.PowerON.getValue())
		{
			if (program.getDawn_time() < program.getDusk_time()) {
				canvas.drawRect(mFunc.getTimeX(mContext,canvas.getWidth(), 0,left_shif), 0, mFunc.getTimeX(mContext,canvas.getWidth(), program.getDawn_time(),left_shif), canvas.getHeight(), lunarCyclePaint);
				drawLunarCycleLine(canvas, (int) mFunc.getTimeX(mContext,canvas.getWidth(), 0,left_shif),(int)mFunc.getTimeX(mContext,canvas.getWidth(), program.getDawn_time(),left_shif));
				canvas.drawRect(mFunc.getTimeX(mContext,canvas.getWidth(), program.getDusk_time(),left_shif), 0, mFunc.getTimeX(mContext,canvas.getWidth(), 1440,left_shif), canvas.getHeight(), lunarCyclePaint);
				drawLunarCycleLine(canvas, (int) mFunc.getTimeX(mContext,canvas.getWidth(), program.getDusk_time(),left_shif),(int)mFunc.getTimeX(mContext,canvas.getWidth(), 1440,left_shif));
			} else {
				canvas.drawRect(mFunc.getTimeX(mContext,canvas.getWidth(), program.getDusk_time(),left_shif), 0, mFunc.getTimeX(mContext,canvas.getWidth(), program.getDawn_time(),left_shif), canvas.getHeight(), lunarCyclePaint);
				drawLunarCycleLine(canvas, (int) mFunc.getTimeX(mContext,canvas.getWidth(), program.getDusk_time(),left_shif),(int)mFunc.getTimeX(mContext,canvas.getWidth(), program.getDawn_time(),left_shif));
			}
			// Requests another frame while the lunar cycle is on, which keeps the view redrawing.
			invalidate();
		}
	}
	/**
	 * Same bands as drawLunarCycle, shifted left by half the view width; the band bounds are also
	 * kept in leftLunar1 and leftLunar2.
	 */
	private void drawLunarLeftCycle(Canvas canvas) {
		if(program.getLnunarcycle() == PowerType.PowerON.getValue())
		{
			if (program.getDawn_time() < program.getDusk_time()) {
				canvas.drawRect(mFunc.getTimeX(mContext,canvas.getWidth(), 0,left_shif)-left_shif*2, 0, mFunc.getTimeX(mContext,canvas.getWidth(), program.getDawn_time(),left_shif)-left_shif*2, canvas.getHeight(), lunarCyclePaint);
				drawLunarCycleLine(canvas, (int) mFunc.getTimeX(mContext,canvas.getWidth(), 0,left_shif)-left_shif*2,(int)mFunc.getTimeX(mContext,canvas.getWidth(), program.getDawn_time(),left_shif)-left_shif*2);
				canvas.drawRect(mFunc.getTimeX(mContext,canvas.getWidth(), program.getDusk_time(),left_shif)-left_shif*2, 0, mFunc.getTimeX(mContext,canvas.getWidth(), 1440,left_shif)-left_shif*2, canvas.getHeight(), lunarCyclePaint);
				drawLunarCycleLine(canvas, (int) mFunc.getTimeX(mContext,canvas.getWidth(), program.getDusk_time(),left_shif)-left_shif*2,(int)mFunc.getTimeX(mContext,canvas.getWidth(), 1440,left_shif)-left_shif*2);
                leftLunar1 = new RectF(mFunc.getTimeX(mContext,canvas.getWidth(), 0,left_shif)-left_shif*2, 0, mFunc.getTimeX(mContext,canvas.getWidth(), program.getDawn_time(),left_shif)-left_shif*2, canvas.getHeight());
                leftLunar2 = new RectF(mFunc.getTimeX(mContext,canvas.getWidth(), program.getDusk_time(),left_shif)-left_shif*2, 0, mFunc.getTimeX(mContext,canvas.getWidth(), 1440,left_shif)-left_shif*2, canvas.getHeight());
			} else {
				canvas.drawRect(mFunc.getTimeX(mContext,canvas.getWidth(), program.getDusk_time(),left_shif)-left_shif*2, 0, mFunc.getTimeX(mContext,canvas.getWidth(), program.getDawn_time(),left_shif)-left_shif*2, canvas.getHeight(), lunarCyclePaint);
				drawLunarCycleLine(canvas, (int) mFunc.getTimeX(mContext,canvas.getWidth(), program.getDusk_time(),left_shif)-left_shif*2,(int)mFunc.getTimeX(mContext,canvas.getWidth(), program.getDawn_time(),left_shif)-left_shif*2);
                // With a single band, both fields are given the same rectangle.
                leftLunar1 = new RectF(mFunc.getTimeX(mContext,canvas.getWidth(), program.getDusk_time(),left_shif)-left_shif*2, 0, mFunc.getTimeX(mContext,canvas.getWidth(), program.getDawn_time(),left_shif)-left_shif*2, canvas.getHeight());
                leftLunar2 = new RectF(mFunc.getTimeX(mContext,canvas.getWidth(), program.getDusk_time(),left_shif)-left_shif*2, 0, mFunc.getTimeX(mContext,canvas.getWidth(), program.getDawn_time(),left_shif)-left_shif*2, canvas.getHeight());
			}
			invalidate();
		}
	}
	/**
	 * Same bands as drawLunarCycle, shifted right by half the view width; the band bounds are also
	 * kept in rightLunar1 and rightLunar2.
	 */
	private void drawLunarRightCycle(Canvas canvas) {
		if(program.getLnunarcycle() == PowerType.PowerON.getValue())
		{
			if (program.getDawn_time() < program.getDusk_time()) {
				canvas.drawRect(mFunc.getTimeX(mContext,canvas.getWidth(), 0,left_shif)+left_shif*2, 0, mFunc.getTimeX(mContext,canvas.getWidth(), program.getDawn_time(),left_shif)+left_shif*2, canvas.getHeight(), lunarCyclePaint);
				drawLunarCycleLine(canvas, (int) mFunc.getTimeX(mContext,canvas.getWidth(), 0,left_shif)+left_shif*2,(int)mFunc.getTimeX(mContext,canvas.getWidth(), program.getDawn_time(),left_shif)+left_shif*2);
				canvas.drawRect(mFunc.getTimeX(mContext,canvas.getWidth(), program.getDusk_time(),left_shif)+left_shif*2, 0, mFunc.getTimeX(mContext,canvas.getWidth(), 1440,left_shif)+left_shif*2, canvas.getHeight(), lunarCyclePaint);
				drawLunarCycleLine(canvas, (int) mFunc.getTimeX(mContext,canvas.getWidth(), program.getDusk_time(),left_shif)+left_shif*2,(int)mFunc.getTimeX(mContext,canvas.getWidth(), 1440,left_shif)+left_shif*2);
                rightLunar1 = new RectF(mFunc.getTimeX(mContext,canvas.getWidth(), 0,left_shif)+left_shif*2, 0, mFunc.getTimeX(mContext,canvas.getWidth(), program.getDawn_time(),left_shif)+left_shif*2, canvas.getHeight());
                rightLunar2 = new RectF(mFunc.getTimeX(mContext,canvas.getWidth(), program.getDusk_time(),left_shif)+left_shif*2, 0, mFunc.getTimeX(mContext,canvas.getWidth(), 1440,left_shif)+left_shif*2, canvas.getHeight());
			} else {
				canvas.drawRect(mFunc.getTimeX(mContext,canvas.getWidth(), program.getDusk_time(),left_shif)+left_shif*2, 0, mFunc.getTimeX(mContext,canvas.getWidth(), program.getDawn_time(),left_shif)+left_shif*2, canvas.getHeight(), lunarCyclePaint);
				drawLunarCycleLine(canvas, (int) mFunc.getTimeX(mContext,canvas.getWidth(), program.getDusk_time(),left_shif)+left_shif*2,(int)mFunc.getTimeX(mContext,canvas.getWidth(), program.getDawn_time(),left_shif)+left_shif*2);
				rightLunar1 = new RectF(mFunc.getTimeX(mContext,canvas.getWidth(), program.getDusk_time(),left_shif)+left_shif*2, 0, mFunc.getTimeX(mContext,canvas.getWidth(), program.getDawn_time(),left_shif)+left_shif*2, canvas.getHeight());
				rightLunar2 = new RectF(mFunc.getTimeX(mContext,canvas.getWidth(), program.getDusk_time(),left_shif)+left_shif*2, 0, mFunc.getTimeX(mContext,canvas.getWidth(), program.getDawn_time(),left_shif)+left_shif*2, canvas.getHeight());
			}
			invalidate();
		}
	}
	/**
	 * Draws a horizontal line across the band from x1 to x2 at the height of intensity 8. The
	 * shared paint is recolored on each call: blue when the program's lunar color is 0, red for
	 * any other value.
	 */
	private void drawLunarCycleLine(Canvas canvas, int x1, int x2) {
		if(program.getLunar_color() == 0){
			LunarLinePaint.setColor(mContext.getResources().getColor(R.color.lunar_blue_line));
			canvas.drawLine(x1, mFunc.getTIntensityY(mContext,canvas.getHeight(), 8), x2, mFunc.getTIntensityY(mContext,canvas.getHeight(), 8), LunarLinePaint);
		}else{
			LunarLinePaint.setColor(mContext.getResources().getColor(R.color.lunar_red_line));
			canvas.drawLine(x1, mFunc.getTIntensityY(mContext,canvas.getHeight(), 8), x2, mFunc.getTIntensityY(mContext,canvas.getHeight(), 8), LunarLinePaint);
		}
	}
}
