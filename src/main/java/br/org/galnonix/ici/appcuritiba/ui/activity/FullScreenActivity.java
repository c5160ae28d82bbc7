/*
 * Shows a sequence of stories full screen, one media item at a time, with a segmented progress bar
 * that sets the timing. onCreate parses the story list passed as JSON and flattens every story's
 * items into mStoriesList. It then shows the item at counter through setStoryView, which plays
 * videos with ExoPlayer and loads images with Glide. The progress view calls back onNext, onPrev
 * and onComplete, and a shared touch listener adds hold-to-pause and swipe gestures. Each
 * navigation path destroys the progress segment, clears the image layout and releases the player
 * before it changes counter and calls setStoryView again; lifecycle methods pause, resume or
 * release the player and progress view.
 */
package br.org.galnonix.ici.appcuritiba.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.model.progressbar.StoriesProgressView;
import br.org.galnonix.ici.appcuritiba.model.story.StoriesData;
import br.org.galnonix.ici.appcuritiba.model.story.Story;
import br.org.galnonix.ici.appcuritiba.ui.activity.base.BaseAppActivity;
import br.org.galnonix.ici.icilibrary.model.json.JsonInterface;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.List;

public class FullScreenActivity extends BaseAppActivity implements StoriesProgressView.StoriesListener{

    /**
     * Intent extra key under which the caller passes the story list as a JSON string; onCreate
     * parses it.
     */
    private static final String STORY_LIST = "storyList";

    /**
     * Index into the flattened mStoriesList of the item on screen; every navigation path changes
     * it before calling setStoryView.
     */
    private int counter = 0;
    private int maxItens = 0;
    /**
     * One StoriesData per item of every story, in story order, filled once by prepareStoriesList.
     */
    private ArrayList<StoriesData> mStoriesList = new ArrayList<>();
    private StoriesProgressView storiesProgressView;
    private RelativeLayout mVideoViewLayout;
    private ProgressBar mProgressBar;
    private ExoPlayer player;
    private PlayerView playerView;
    private MediaItem mediaItem ;
    private List<Story> storyList = new ArrayList<>();
    private List<Integer> listaView = new ArrayList<>();

    private LinearLayout ll_saiba_mais;
    private ImageView icn_fechar;
    private ImageView icn_mudo;
    /**
     * Mute flag; it starts true, so the first video plays silent, and setStoryView applies it to
     * each new player, so the choice carries over from item to item.
     */
    private boolean mudo = true;

    private float larguraTela;
    private float alturaTela;
    /**
     * Touch origin from ACTION_DOWN; it is reset after a swipe fires, so a drag that keeps going
     * must cover the full threshold again to fire again.
     */
    private float startX;
    private float startY;

    /**
     * Time of the last press; ACTION_UP compares the press length against limit, in milliseconds.
     */
    long pressTime = 0L;
    long limit = 500L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        WindowManager windowManager =  (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        if(windowManager != null){
            windowManager.getDefaultDisplay().getMetrics(displaymetrics);

            // Swipe thresholds: half the width horizontally and 30% of the height vertically. For
            // example, a 1080x2400 screen needs 540 px sideways or 720 px up or down.
            larguraTela = displaymetrics.widthPixels * 0.5f;
            alturaTela = displaymetrics.heightPixels * 0.3f;
        }

        // This must run before the views are configured, because the code below reads
        // storyList.
        storyList = JsonInterface.fromJsonList(getIntent().getStringExtra(STORY_LIST), Story.class);

        playerView = findViewById(R.id.playerView);

        mProgressBar = findViewById(R.id.progressBar);
        mVideoViewLayout = findViewById(R.id.videoView);

        storiesProgressView = findViewById(R.id.stories);
        ll_saiba_mais = findViewById(R.id.ll_saiba_mais);
        icn_fechar = findViewById(R.id.icn_fechar);
        icn_mudo = findViewById(R.id.icn_mudo);

        playerView.setUseController(false);
        // Must run before the segment count and maxItens below, which read mStoriesList.size().
        prepareStoriesList();

        // The progress bar gets one segment for each item of every story, as they are shown.
        storiesProgressView.setStoriesCount(mStoriesList.size());

        storiesProgressView.setStoriesListener(this);

        // maxItens is the last index of the flattened mStoriesList, which counter indexes. For
        // example, two stories with three items each give maxItens 5.
        maxItens = mStoriesList.size()-1;

        for (Story st : storyList){
            listaView.add(Integer.valueOf(st.getUrlStorie().size()-1));
        }

        // counter is still 0 here, so the first item of the first story is shown.
        setStoryView(counter);

        View reverse = findViewById(R.id.reverse);
        reverse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FullScreenActivity.this.onPrev();
            }
        });
        // The touch listener runs before the click; when it returns true on ACTION_UP the click is
        // not delivered, so a long hold only pauses instead of going back.
        reverse.setOnTouchListener(onTouchListener);


        View skip = findViewById(R.id.skip);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FullScreenActivity.this.onNext();
            }
        });
        skip.setOnTouchListener(onTouchListener);

        icn_fechar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        icn_mudo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag, then applies it; muteAudio and unmuteAudio do nothing while no
                // player exists, but the icon still changes.
                if(mudo==true){
                    mudo = false;
                } else {
                    mudo = true;
                }
                if(mudo==true){
                    muteAudio();
                    icn_mudo.setImageResource(R.drawable.icn_volume_of);
                } else {
                    unmuteAudio();
                    icn_mudo.setImageResource(R.drawable.icn_volume_up);
                }

            }
        });

        // Back closes the viewer instead of the default behavior.
        OnBackPressedCallback callback = new OnBackPressedCallback(true /* enabled by default */) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        };

        getOnBackPressedDispatcher().addCallback(this, callback);

    }

    /**
     * Pauses the progress first so no segment advances while the new media loads, then picks a
     * branch by the mime type from getMimeType. An empty mime type matches neither branch, so
     * nothing new is shown and the progress stays paused.
     */
    private void setStoryView(int counterc){
        storiesProgressView.pause();
        if(mStoriesList.get(counterc).mimeType.contains("video")){

            mVideoViewLayout.setVisibility(View.GONE);
            icn_mudo.setVisibility(View.VISIBLE);
            playerView.setVisibility(View.VISIBLE);

            // A new player for each video item; the caller releases the previous one before
            // calling here.
            player = new ExoPlayer.Builder(FullScreenActivity.this).build();

            playerView.setPlayer(player);

            mediaItem = new MediaItem.Builder().setUri(mStoriesList.get(counterc).mediaUrl).setMimeType(mStoriesList.get(counterc).mimeType).build();
            player.setMediaItem(mediaItem);

            if(mudo==true){
                muteAudio();
                icn_mudo.setImageResource(R.drawable.icn_volume_of);
            } else {
                unmuteAudio();
                icn_mudo.setImageResource(R.drawable.icn_volume_up);
            }

            player.addListener(new Player.Listener() {

                // Listener state that belongs to this one player: carregando marks a pending
                // rebuffer, and primeiraVez stays true until the first READY has started the
                // segment.
                boolean carregando = false;
                boolean primeiraVez = true;

                @Override
                public void onPlaybackStateChanged(int i) {
                    Log.d("mediaStatus", "onInfo: =============>>>>>>>>>>>>>>>>>>>"+i);

                    switch (i) {
                        case Player.STATE_BUFFERING:
                            Log.d("mediaStatus", "onInfo: CARREGANDO");
                            mProgressBar.setVisibility(View.VISIBLE);
                            // Only a rebuffer after playback has started pauses the progress; the
                            // initial load just shows the spinner.
                            if(!primeiraVez){
                                pressTime = System.currentTimeMillis();
                                storiesProgressView.pause();
                            }
                            carregando = true;
                            return;
                        case Player.STATE_READY:
                            Log.d("mediaStatus", "onInfo: INICIOU");
                            mProgressBar.setVisibility(View.GONE);
                            // The first READY sets the segment length to the video's duration in
                            // ms and starts the progress; for example, a 15-second video gives
                            // setStoryDuration(15000). A later READY after a rebuffer resumes it.
                            if(carregando && !primeiraVez){
                                storiesProgressView.resume();
                                carregando = false;
                            } else {
                                storiesProgressView.setStoryDuration(player.getDuration());
                                storiesProgressView.startStories();
                                primeiraVez = false;
                            }
                            // Playback begins only once the player is ready, so the segment and
                            // the video start together.
                            player.setPlayWhenReady(true);
                            return;
                        case Player.STATE_ENDED:
                            Log.d("mediaStatus", "onInfo: FINALISOU");
                            // The player is released here, but the move to the next item comes
                            // from the progress view's onComplete.
                            player.release();
                            break;
                        case Player.STATE_IDLE:
                            break;
                    }
                    Player.Listener.super.onPlaybackStateChanged(i);
                }

            });

            player.prepare();

            // ll_saiba_mais is shown only when the item has a non-blank link, the same test the
            // upward swipe uses.
            if(mStoriesList.get(counterc).mediaLink != null && !mStoriesList.get(counterc).mediaLink.trim().isEmpty()){
                ll_saiba_mais.setVisibility(View.VISIBLE);
            } else {
                ll_saiba_mais.setVisibility(View.GONE);
            }

        } else if (mStoriesList.get(counterc).mimeType.contains("image")){

            mProgressBar.setVisibility(View.VISIBLE);

            mVideoViewLayout.setVisibility(View.VISIBLE);
            icn_mudo.setVisibility(View.GONE);
            playerView.setVisibility(View.GONE);

            // A fresh ImageView for each image; the navigation paths call removeAllViews first, so
            // the layout holds one image at a time.
            ImageView image = new ImageView(this);
            mVideoViewLayout.addView(image);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            image.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));

            // Images get a fixed 10000 ms (10 s) segment, started only once the image has loaded;
            // on failure the spinner is hidden and no progress starts. Returning false in both
            // callbacks lets Glide finish its own handling of the target.
            Glide.with(this).load(mStoriesList.get(counterc).mediaUrl).addListener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    mProgressBar.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    mProgressBar.setVisibility(View.GONE);
                    storiesProgressView.setStoryDuration(10000);
                    storiesProgressView.startStories();
                    if(mStoriesList.get(counterc).mediaLink != null && !mStoriesList.get(counterc).mediaLink.trim().isEmpty()){
                        ll_saiba_mais.setVisibility(View.VISIBLE);
                    } else {
                        ll_saiba_mais.setVisibility(View.GONE);
                    }
                    return false;
                }
            }).into(image);

        }

    }

    /**
     * Volume 0 mutes and 1 restores full volume; both do nothing when no player has been built
     * yet.
     */
    private void muteAudio(){
        if(player!=null){
            player.setVolume(0f);
        }
    }

    private void unmuteAudio(){
        if(player!=null){
            player.setVolume(1f);
        }
    }

    /**
     * Cria um array de story utilizado pelo Progress Bar.
     */
    private void prepareStoriesList(){
        // Each item takes its story's link. For example, story A with two items and story B with
        // one give three entries, and both A entries carry A's link.
        for(int i = 0; i < storyList.size(); i++){
            for (int j = 0; j < storyList.get(i).getUrlStorie().size(); j++){
                mStoriesList.add(new StoriesData(storyList.get(i).getUrlStorie().get(j).getUrlStorie(),
                        getMimeType(storyList.get(i).getUrlStorie().get(j).getTipo().toUpperCase()),storyList.get(i).getUrlLink()));
            }
        }
    }

    /**
     * Retorna a media type dos dados do story atual (image ou video).
     */
    private String getMimeType(String str){
        // The caller upper-cases the type, so "mp4" matches MP4; any other type gives an empty
        // string.
        switch (str){
            case "PNG":
                return "image/png";
            case "JPEG":
                return "image/jpeg";
            case "JPG":
                return "image/jpg";
            case "GIF":
                return "image/gif";
            case "MP4":
                return "video/mp4";
            default:
                return "";
        }
    }

    /**
     * Método para abrir uma url dentro do storie.
     */
    private void abrirLinkStory(){
        // Uses the link of the item at counter; finish() closes the viewer after the browser
        // intent is sent.
        String url = mStoriesList.get(counter).mediaLink;
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
        finish();
    }

    /**
     * Chamado when the story is skipped.
     */
    @Override
    public void onNext() {

        Log.d("StoryFragment", "onNext()");
        // On the last item it closes the viewer; otherwise it releases the current media before
        // showing counter + 1.
        if(counter < mStoriesList.size()-1) {

            storiesProgressView.destroy();
            mVideoViewLayout.removeAllViews();
            mProgressBar.setVisibility(View.VISIBLE);

            if(player!=null){
                player.release();
            }
            setStoryView(++counter);

        }else{

            finish();
        }
    }

    /**
     * Chamado quando golpeado no lado esquerdo da tela.
     */
    @Override
    public void onPrev() {

        Log.d("StoryFragment", "onPrev()");
        // When counter is 2 or more, or exactly 1, it steps back one. When counter is 0 it reloads
        // item 0, which restarts that item's segment.
        if((counter - 1) > 0){

            storiesProgressView.destroy();
            mVideoViewLayout.removeAllViews();
            mProgressBar.setVisibility(View.VISIBLE);

            if(player!=null){
                player.release();
            }
            setStoryView(--counter);

        }else if((counter - 1) == 0){

            storiesProgressView.destroy();
            mVideoViewLayout.removeAllViews();
            mProgressBar.setVisibility(View.VISIBLE);

            if(player!=null){
                player.release();
            }
            setStoryView(--counter);

        }else if((counter - 1) < 0){

            storiesProgressView.destroy();
            mVideoViewLayout.removeAllViews();
            mProgressBar.setVisibility(View.VISIBLE);

            if(player!=null){
                player.release();
            }
            setStoryView(counter);

        }
    }

    /**
     * Chamado por cada story após o story ser completamente exibido.
     */
    @Override
    public void onComplete() {

        Log.d("StoryFragment", "onComplete()");
        // The viewer closes after the last flattened item; any earlier item moves on to the next.
        if(counter != maxItens) {

            storiesProgressView.destroy();
            mVideoViewLayout.removeAllViews();
            mProgressBar.setVisibility(View.VISIBLE);

            // Reset before the next item so the new segment can complete again.
            storiesProgressView.isComplete = false;

            if(player!=null){
                player.release();
            }
            setStoryView(++counter);

        } else {

            // Last item: it tears down the media without showing the spinner, then closes.
            storiesProgressView.destroy();
            mVideoViewLayout.removeAllViews();

            if(player!=null){
                player.release();
            }
            finish();

        }

    }

    /**
     * Shared by the reverse and skip areas. Down pauses the progress and the video, up resumes
     * both, and move checks for swipes against the screen-based thresholds.
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent motionEvent) {

            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Capturar o ponto inicial do movimento
                    startY = motionEvent.getRawY();
                    startX = motionEvent.getRawX();
                    pressTime = System.currentTimeMillis();
                    storiesProgressView.pause();

                    if(player!=null){
                        if(player.isPlaying()){
                            player.pause();
                        }
                    }

                    // Returning false on down leaves the view's own press tracking running, so a
                    // short tap still ends in a click.
                    return false;
                case MotionEvent.ACTION_UP:
                    long now = System.currentTimeMillis();

                    storiesProgressView.resume();
                    if(player!=null){
                        if(!player.isPlaying()){
                            player.play();
                        }
                    }

                    // Consumes the release only after a long hold; for example, an 800 ms press
                    // returns true and suppresses the click, while a 200 ms press returns false
                    // and the click goes back or forward.
                    return limit < now - pressTime;
                case MotionEvent.ACTION_MOVE:
                    // Calcular a diferença entre a posição atual e a posição inicial
                    float deltaY = motionEvent.getRawY() - startY;
                    float deltaX = motionEvent.getRawX() - startX;

                    // Swipe down closes, swipe up opens the item's link or closes when there is
                    // none, swipe right goes back and swipe left goes forward.
                    if (deltaY > 0 && Math.abs(deltaY) > alturaTela) {
                        // O usuário deslizou o dedo para baixo
                        finish();
                        Log.d("DIRECAO", "O usuário deslizou o dedo para baixo");
                        startY = motionEvent.getRawY();
                    }

                    if (deltaY < 0 && Math.abs(deltaY) > alturaTela) {
                        // O usuário deslizou o dedo para cima
                        if (mStoriesList.get(counter).mediaLink != null && !mStoriesList.get(counter).mediaLink.trim().isEmpty()) {
                            abrirLinkStory();
                        } else {
                            finish();
                        }
                        Log.d("DIRECAO", "O usuário deslizou o dedo para cima");
                        startY = motionEvent.getRawY();
                    }

                    if (deltaX > 0 && Math.abs(deltaX) > larguraTela) {
                        // O usuário deslizou o dedo para a direita
                        onPrev();
                        Log.d("DIRECAO", "O usuário deslizou o dedo para a direita");
                        startX = motionEvent.getRawX();
                    }

                    if (deltaX < 0 && Math.abs(deltaX) > larguraTela) {
                        // O usuário deslizou o dedo para a esquerda
                        onNext();
                        Log.d("DIRECAO", "O usuário deslizou o dedo para a esquerda");
                        startX = motionEvent.getRawX();
                    }

                    break;
            }

            return false;
        }

    };

    /**
     * Pausa o story e interrompe o vídeo quando a activity deixa de ser visível.
     */
    @Override
    public void onStop() {
        // The player is stopped rather than paused, which leaves it idle; onResume prepares it
        // again before playing.
        pressTime = System.currentTimeMillis();
        storiesProgressView.pause();
        if(player!=null) {
            if(player.isPlaying()){
                player.stop();
            }
        }
        super.onStop();
    }

    /**
     * Retoma o story e o vídeo quando a activity volta ao primeiro plano.
     */
    @Override
    public void onResume() {
        storiesProgressView.resume();

        if (player!=null){
            if (!player.isPlaying()){
                // A stopped player must be prepared again before play() can restart it.
                if (player.getPlaybackState() == Player.STATE_IDLE){
                    player.prepare();
                }
                player.play();
            }
        }

        super.onResume();
    }

    /**
     * Chamado quando a activity for finalizada.
     */
    @Override
    public void onDestroy() {
        Log.d("StoryFragment", "onDestroy()");
        // Releases the progress view and the player when the activity ends.
        storiesProgressView.destroy();
        if(player!=null){
            player.release();
        }
        super.onDestroy();
    }

}
