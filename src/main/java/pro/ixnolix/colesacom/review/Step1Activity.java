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
 * One screen of the review. The first rating lives in the static MainActivity.sendRating1 rather
 * than in this activity, so the value outlives finish() and is shown again when the screen is
 * reopened.
 */
public class Step1Activity extends ActionBarActivity {

    private Step1Activity ctx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step1);
        ctx = this;
        Button btNext = (Button)findViewById(R.id.btNext);
        Button btComment = (Button)findViewById(R.id.btComment);
        RatingBar rbStars = (RatingBar)findViewById(R.id.rbStars);
        // Restores whatever rating was stored when this screen was last left.
        rbStars.setRating(MainActivity.sendRating1);

        btNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                RatingBar rbStars = (RatingBar)findViewById(R.id.rbStars);
                // The rating is stored before HANDLER_STEP1_SEND is posted, so its receiver
                // already finds the new value.
                MainActivity.sendRating1 = rbStars.getRating();

                MainActivity.mainHandler.obtainMessage(MainActivity.HANDLER_STEP1_SEND).sendToTarget();
                Step1Activity.this.finish();
            }
        });

        btComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The 1 tells the shared comment dialog which step the comment belongs to.
                MainActivity.showCommentDialog(ctx, 1);
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_step1, menu);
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
