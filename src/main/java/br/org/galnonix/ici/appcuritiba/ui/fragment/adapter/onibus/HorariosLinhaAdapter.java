/*
 * Shows a list of bus departure times as a grid of rows of up to five times, and highlights the
 * next departure after the current time of day. setHorarios copies the input and resets the state.
 * prepararObjeto then takes times off the copy five at a time, building one row per call. While it
 * does this, it checks each time against the clock until one lies later than now. onBindViewHolder
 * fills a row's five slots and uses popularHorario to style the highlighted one.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.adapter.onibus;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.controller.task.onibus.LinhaOnibusTask;
import br.org.galnonix.ici.appcuritiba.model.onibus.HorarioOnibus;
import br.org.galnonix.ici.appcuritiba.model.onibus.LinhaHorarioOnibus;
import br.org.galnonix.ici.appcuritiba.ui.fragment.base.BaseFragmentApp;

import java.sql.Time;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class HorariosLinhaAdapter extends RecyclerView.Adapter<HorariosLinhaAdapter.MyViewHolder> {

    public LinhaOnibusTask taskHorario;
    private final Context context;
    private List<LinhaHorarioOnibus> linhasHorarios;
    /**
     * Working copy that prepararObjeto empties as it builds rows.
     */
    private List<HorarioOnibus> horariosOnibos;
    private final BaseFragmentApp fragment;
    /**
     * The first time in list order found to be later than now, or null when none is. Compared by
     * id when binding.
     */
    private HorarioOnibus proximoHorario;

    public HorariosLinhaAdapter(Context context, BaseFragmentApp fragment) {
        this.context = context;
        this.fragment = fragment;
        linhasHorarios = new ArrayList<>();
        horariosOnibos = new ArrayList<>();
        proximoHorario = null;
    }

    protected class MyViewHolder extends RecyclerView.ViewHolder {

        protected TextView txtHorario1;
        protected TextView txtHorario2;
        protected TextView txtHorario3;
        protected TextView txtHorario4;
        protected TextView txtHorario5;
        protected View mViewHorarios;

        public MyViewHolder(View view) {
            super(view);

            txtHorario1 = view.findViewById(R.id.txtHorario1);
            txtHorario2 = view.findViewById(R.id.txtHorario2);
            txtHorario3 = view.findViewById(R.id.txtHorario3);
            txtHorario4 = view.findViewById(R.id.txtHorario4);
            txtHorario5 = view.findViewById(R.id.txtHorario5);
            mViewHorarios = view.findViewById(R.id.view_horarios);
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_horario_onibus_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        final LinhaHorarioOnibus horarioOnibusLista = linhasHorarios.get(position);

        // All slots are blanked first, because holders are recycled. A row with n times (1 to 5)
        // shows exactly n, and a row with none stays blank. Any sixth time would be ignored.
        holder.txtHorario1.setText("");
        holder.txtHorario2.setText("");
        holder.txtHorario3.setText("");
        holder.txtHorario4.setText("");
        holder.txtHorario5.setText("");
        for (int item = 0; item < horarioOnibusLista.getHorariosOnibus().size(); item++) {
            HorarioOnibus horario = (HorarioOnibus) horarioOnibusLista.getHorariosOnibus().get(item);

            switch (item) {

                case 0: {
                    popularHorario(holder.txtHorario1, horario);
                    break;
                }
                case 1: {
                    popularHorario(holder.txtHorario2, horario);
                    break;
                }
                case 2: {
                    popularHorario(holder.txtHorario3, horario);
                    break;
                }
                case 3: {
                    popularHorario(holder.txtHorario4, horario);
                    break;
                }
                case 4: {
                    popularHorario(holder.txtHorario5, horario);
                    break;
                }
            }
        }

        // Even positions get the striped background. Odd ones clear it with 0, because a recycled
        // holder may still carry the stripe.
        if (position % 2 == 0) {
            holder.mViewHorarios.setBackgroundResource(R.drawable.template_bg_horario_onibus_lista);
        } else {
            holder.mViewHorarios.setBackgroundResource(0);
        }
    }

    void popularHorario(TextView txtHorario, HorarioOnibus horario) {

        txtHorario.setText(horario.horario);
        // Both branches set colour and typeface, so a recycled slot never keeps a highlight from
        // an earlier bind.
        if (proximoHorario != null && horario.id == proximoHorario.id) {

            txtHorario.setTextColor(context.getResources().getColor(R.color.pmc_app_padrao));
            txtHorario.setTypeface(txtHorario.getTypeface(), Typeface.BOLD);

        } else {

            txtHorario.setTextColor(context.getResources().getColor(R.color.app_titulo));
            txtHorario.setTypeface(txtHorario.getTypeface(), Typeface.NORMAL);
        }
    }

    @Override
    public int getItemCount() {
        return linhasHorarios.size();
    }

    // Groups the schedules into rows of up to five entries
    void prepararObjeto() throws ParseException {

        int i = 0;

        LinhaHorarioOnibus horario = new LinhaHorarioOnibus();

        Iterator<HorarioOnibus> horarios = horariosOnibos.iterator();

        // i stops the row at five entries. For example, 12 times give rows of 5, 5 and 2 after
        // three nested calls.
        while( horarios.hasNext() && i<=4) {

            final HorarioOnibus p = horarios.next();

            // Once a later time has been found, the rest are no longer checked. The highlight
            // therefore relies on the list being in ascending time order.
            if (proximoHorario == null) {
                verificaHorarioProximo(p);
            }

            horario.addHorarioOnibus(p);

            horarios.remove();
            i++;
        }

        // The row is added even when it is empty. An empty input list therefore yields one blank
        // row and a count of 1.
        linhasHorarios.add(horario);

        if(horariosOnibos.size() > 0){

            prepararObjeto();
        }
    }

    public void setHorarios(List<HorarioOnibus> horarios) {

        // Copied so that the removals in prepararObjeto leave the caller's list untouched.
        horariosOnibos = new ArrayList<>(horarios);
        linhasHorarios = new ArrayList<>();
        // Reset so the highlight is recomputed against the current time for the new list.
        proximoHorario = null;

        try {

            prepararObjeto();

        } catch (ParseException e) {
            // On a parse failure, only the rows completed before it stay, and the list is still
            // refreshed.
            e.getStackTrace();
        }

        notifyDataSetChanged();
    }

    /**
     * Returns the current time of day reduced to hours and minutes, in the same form used for
     * comparison in verificaHorarioProximo.
     */
    private long getLognHorarioAtual() throws ParseException {

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        final Date date = Calendar.getInstance().getTime();
        final Time agora = new Time(date.getTime());

        final Calendar horario = Calendar.getInstance();
        horario.setTime(sdf.parse(agora.toString()));

        return horario.getTimeInMillis();
    }

    public void verificaHorarioProximo(final HorarioOnibus posivelProximo) throws ParseException {

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        final Date date = Calendar.getInstance().getTime();
        final Time agora = new Time(date.getTime());

        final Calendar now = Calendar.getInstance();
        // Time.toString gives "HH:mm:ss". Parsing it with "HH:mm" stops after the minutes, so
        // "14:37:05" becomes 14:37 on the formatter's default date.
        now.setTime(sdf.parse(agora.toString()));

        long horarioAtual = now.getTimeInMillis();

        final Calendar horario = Calendar.getInstance();
        // The bus time is parsed onto the same default date, so only the time of day is compared.
        horario.setTime(sdf.parse(posivelProximo.horario));

        long horarioOnibus = horario.getTimeInMillis();

        // Strictly later only: with now at 14:37, "14:40" is chosen, but "14:37" is not.
        if( horarioOnibus > horarioAtual ){

            proximoHorario = posivelProximo;
        }
    }
}
