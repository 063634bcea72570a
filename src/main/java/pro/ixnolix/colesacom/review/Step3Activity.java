/*
 * Lets the user mark damage on four views of a car (front, right, back, left) by tapping the car
 * image, and keeps the marks in static JSONArrays on MainActivity so they outlive this screen.
 * Each tap is stored twice: once as whole-number percentages of the image size, and once as the
 * raw touch coordinates that are used to redraw markers. Switching views with the arrows clears
 * the overlay layout and redraws the markers saved for the new view. Next and Prev send step
 * messages to MainActivity.mainHandler, and the static mainHandler declared here lets other code
 * close this screen with HANDLER_FINISH.
 */
package pro.ixnolix.colesacom.review;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pro.ixnolix.colesacom.MainActivity;
import pro.ixnolix.colesacom.R;

public class Step3Activity extends ActionBarActivity {

    private Step3Activity ctx;
    private float currentCarX, currentCarY;
    private int carSizeX, carSizeY;
    private int[] fieldImgXY = new int[2];
    ImageView ivCar;
    JSONObject position;

    /**
     * Message code handled by this activity's static handler; on receipt the activity finishes
     * itself.
     */
    public static final int HANDLER_FINISH = 100;
    public static Handler mainHandler;


    // Cars
    private final int CAR_FRONT = 1;
    private final int CAR_RIGHT = 2;
    private final int CAR_BACK = 3;
    private final int CAR_LEFT = 4;
    /**
     * Holds one of the four CAR_* values, which run 1 to 4 so the arrow handlers can step through
     * them in order and wrap around.
     */
    private int currentCar = CAR_FRONT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step3);
        ctx = this;
        Button btNext = (Button)findViewById(R.id.btNext);
        Button btPrev = (Button)findViewById(R.id.btPrev);
        Button btComment = (Button)findViewById(R.id.btComment);
        Button btClear = (Button)findViewById(R.id.ivClear);
        ivCar = (ImageView)findViewById(R.id.ivCar);
        ImageView ivArrowLeft = (ImageView)findViewById(R.id.ivArrowLeft);
        ImageView ivArrowRight = (ImageView)findViewById(R.id.ivArrowRight);
        ImageView ivTitle = (ImageView)findViewById(R.id.ivTitle);

        // Set title
        if(MainActivity.reviewType.equals("final_car_survey_required")) {
            ivTitle.setImageDrawable(getResources().getDrawable(R.drawable.ic_destroy2));
        } else {
            ivTitle.setImageDrawable(getResources().getDrawable(R.drawable.ic_destroy));
        }

        carSizeX = ivCar.getDrawable().getIntrinsicWidth();
        carSizeY = ivCar.getDrawable().getIntrinsicHeight();
        // The screen opens on the left view, which matches the changeCarPic(CAR_LEFT) call at the
        // end of onCreate.
        currentCar = CAR_LEFT;

        // Static and replaced on every onCreate, so it always points at the newest instance; the
        // no-argument Handler runs messages on the thread that created it, here the UI thread.
        mainHandler = new Handler(){
            @Override
            public void handleMessage (Message msg) {
                if(msg.what == HANDLER_FINISH){
                    Step3Activity.this.finish();
                }
            }
        };

        btClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                RelativeLayout rlStep3 = (RelativeLayout)findViewById(R.id.rlStep3);
                rlStep3.removeAllViews();
                // Both arrays for the current view are replaced together, so the percentage list
                // and the redraw list stay the same length.
                switch(currentCar) {
                    case CAR_FRONT:
                        MainActivity.positionsFront = new JSONArray();
                        MainActivity.positionsRFront = new JSONArray();
                        break;
                    case CAR_RIGHT:
                        MainActivity.positionsRight = new JSONArray();
                        MainActivity.positionsRRight = new JSONArray();
                        break;
                    case CAR_BACK:
                        MainActivity.positionsBack = new JSONArray();
                        MainActivity.positionsRBack = new JSONArray();
                        break;
                    case CAR_LEFT:
                        MainActivity.positionsLeft = new JSONArray();
                        MainActivity.positionsRLeft = new JSONArray();
                        break;
                }
            }
        });

        ivCar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN records a point, so a drag adds one marker; returning true for
                // every event keeps the rest of the gesture on this view.
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    currentCarX = event.getX();
                    currentCarY = event.getY();
                    showDamagePoint(currentCarX, currentCarY);

                    // Save points
                    try {
                        // Converts to a percentage of the view size, truncated toward zero: a tap
                        // at x=151 on a 600-px-wide view gives 151*100/600 = 25.16, stored as 25.
                        int currentX = (int)(currentCarX * 100 / v.getWidth());
                        int currentY = (int)(currentCarY * 100 / v.getHeight());
                        position = new JSONObject();
                        position.put("x", currentX);
                        position.put("y", currentY);
                        JSONObject positionR = new JSONObject();
                        // Raw float coordinates are kept so changeCarPic can redraw markers where
                        // they were tapped.
                        positionR.put("x", currentCarX);
                        positionR.put("y", currentCarY);
                        switch(currentCar) {
                            case CAR_FRONT:
                                MainActivity.positionsFront.put(position);
                                MainActivity.positionsRFront.put(positionR);
                                break;
                            case CAR_RIGHT:
                                MainActivity.positionsRight.put(position);
                                MainActivity.positionsRRight.put(positionR);
                                break;
                            case CAR_BACK:
                                MainActivity.positionsBack.put(position);
                                MainActivity.positionsRBack.put(positionR);
                                break;
                            case CAR_LEFT:
                                MainActivity.positionsLeft.put(position);
                                MainActivity.positionsRLeft.put(positionR);
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
        });

        ivArrowRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Wraps forward: FRONT, RIGHT, BACK, LEFT, then back to FRONT.
                if(currentCar < CAR_LEFT) {
                    currentCar++;
                } else {
                    currentCar = CAR_FRONT;
                }
                changeCarPic(currentCar);
            }
        });

        ivArrowLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Wraps backward: FRONT goes to LEFT, and any other value goes down by one.
                if(currentCar > CAR_FRONT) {
                    currentCar--;
                } else {
                    currentCar = CAR_LEFT;
                }
                changeCarPic(currentCar);
            }
        });

        btNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Unlike Prev, this does not finish the activity; in the shown code it is closed
                // only by HANDLER_FINISH arriving on its own mainHandler.
                MainActivity.mainHandler.obtainMessage(MainActivity.HANDLER_STEP3_SEND).sendToTarget();
            }
        });

        btPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Like Step2's Prev, finish() runs before HANDLER_STEP2 is posted, and the marks
                // stay in MainActivity's arrays for a later return.
                Step3Activity.this.finish();
                MainActivity.mainHandler.obtainMessage(MainActivity.HANDLER_STEP2).sendToTarget();
            }
        });

        btComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                MainActivity.showCommentDialog(ctx, 3);
            }
        });

        // Draws the left-view image and redraws any left-view points already stored from an
        // earlier visit.
        changeCarPic(CAR_LEFT);
    }

    /**
     * Adds one marker to the overlay layout and returns it. inJustDecodeBounds reads only the
     * bitmap's size without loading its pixels, and the margins place the marker's bottom-right
     * corner at the tap: a tap at (200,300) with a 40x40 icon gives left 160 and top 260.
     */
    private ImageView showDamagePoint(float currentCarX, float currentCarY) {
        RelativeLayout rlStep3 = (RelativeLayout)findViewById(R.id.rlStep3);
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.drawable.ic_damage_point, o);
        int w = o.outWidth;
        int h = o.outHeight;
        ImageView tmpImage = new ImageView(ctx);
        tmpImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_damage_point));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.topMargin = (int)currentCarY - h;
            params.leftMargin = (int)currentCarX - w;
        rlStep3.addView(tmpImage, params);
        return tmpImage;
    }

    private void showDamagePointIV(ImageView iv) {
        RelativeLayout rlStep3 = (RelativeLayout)findViewById(R.id.rlStep3);
        rlStep3.addView(iv);
    }

    /**
     * Markers are redrawn before the image is swapped; a carMode outside 1 to 4 falls back to the
     * front image and redraws no points.
     */
    private void changeCarPic(int carMode) {
        int img = R.drawable.ic_car_front;
        switch(carMode) {
            case CAR_FRONT:
                img = R.drawable.ic_car_front;
                showDamagePoints(MainActivity.positionsRFront);
                break;
            case CAR_RIGHT:
                img = R.drawable.ic_car_right;
                showDamagePoints(MainActivity.positionsRRight);
                break;
            case CAR_BACK:
                img = R.drawable.ic_car_back;
                showDamagePoints(MainActivity.positionsRBack);
                break;
            case CAR_LEFT:
                img = R.drawable.ic_car_left;
                showDamagePoints(MainActivity.positionsRLeft);
                break;
        }
        ivCar.setImageDrawable(getResources().getDrawable(img));
    }

    /**
     * Clears the overlay, then draws one marker per stored point. Coordinates are read with
     * getInt, so a stored 123.7 is drawn at 123. A null array leaves the layout empty, and a bad
     * entry is skipped after its stack trace is printed.
     */
    private void showDamagePoints(JSONArray damageImages) {
        RelativeLayout rlStep3 = (RelativeLayout)findViewById(R.id.rlStep3);
        rlStep3.removeAllViews();
        if(damageImages != null) {
            for (int i = 0; i < damageImages.length(); i++) {
                try {
                    showDamagePoint(damageImages.getJSONObject(i).getInt("x"), damageImages.getJSONObject(i).getInt("y"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_step3, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here without any further action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled during the review
    }
}
