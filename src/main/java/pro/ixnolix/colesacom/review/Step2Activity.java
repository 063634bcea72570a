package pro.ixnolix.colesacom.review;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;

import pro.ixnolix.colesacom.MainActivity;
import pro.ixnolix.colesacom.R;

/**
 * Second review screen. Its rating is kept in MainActivity.sendRating2, and unlike step 1 it can
 * go back to the previous step.
 */
public class Step2Activity extends ActionBarActivity {

    private Step2Activity ctx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step2);
        Button btNext = (Button)findViewById(R.id.btNext);
        Button btPrev = (Button)findViewById(R.id.btPrev);
        Button btComment = (Button)findViewById(R.id.btComment);
        ctx = this;
        RatingBar rbStars = (RatingBar)findViewById(R.id.rbStars);
        // Shows the rating stored when this screen was last left by Next or Prev.
        rbStars.setRating(MainActivity.sendRating2);

        btNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                RatingBar rbStars = (RatingBar)findViewById(R.id.rbStars);
                // The rating is stored before HANDLER_STEP2_SEND is posted, so the receiver sees
                // the current value.
                MainActivity.sendRating2 = rbStars.getRating();

                MainActivity.mainHandler.obtainMessage(MainActivity.HANDLER_STEP2_SEND).sendToTarget();
                Step2Activity.this.finish();
            }
        });

        btPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                RatingBar rbStars = (RatingBar)findViewById(R.id.rbStars);
                // Prev saves the rating as well, so returning to this screen later does not lose
                // the user's choice. Here finish() runs before posting HANDLER_STEP1, which is the
                // reverse of Next.
                MainActivity.sendRating2 = rbStars.getRating();
                Step2Activity.this.finish();
                MainActivity.mainHandler.obtainMessage(MainActivity.HANDLER_STEP1).sendToTarget();
            }
        });

        btComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The 2 tells the shared comment dialog which step the comment belongs to.
                MainActivity.showCommentDialog(ctx, 2);
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_step2, menu);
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
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled during the review
    }
}
