/*
 * Shows a home-screen card for the Aprendere service. On resume it asks for the user's initial
 * data through a GestorTask with key 528, and postExecuteTask stores the response, its token and
 * its validade before preencherDadosNaTela picks which views to show. The first entry in
 * entidade.perfis is treated as the current profile by the screen and the click handlers; with no
 * profile the card lists entidade.cursos instead. The response, token, validade and the static
 * isGeo flag go to the Bundle as JSON and strings and are restored in setLayoutView. Taps open the
 * course site, a route to the class address, the full agenda or a presence dialog.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.org.galnonix.ici.appcuritiba.AppCuritiba;
import br.org.galnonix.ici.appcuritiba.R;
import br.org.galnonix.ici.appcuritiba.controller.client.request.aprendere.AprendereDetalhesAgendaRequest;
import br.org.galnonix.ici.appcuritiba.controller.client.request.aprendere.AprendereInicioRequest;
import br.org.galnonix.ici.appcuritiba.controller.client.response.aprendere.DadosAprendereInicialResponse;
import br.org.galnonix.ici.appcuritiba.controller.task.GestorTask;
import br.org.galnonix.ici.appcuritiba.model.Usuario;
import br.org.galnonix.ici.appcuritiba.ui.fragment.adapter.CardAgendaCursosAdapter;
import br.org.galnonix.ici.appcuritiba.ui.fragment.adapter.CardCursosAdapter;
import br.org.galnonix.ici.appcuritiba.ui.fragment.base.BaseFragmentMainCardApp;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CardAprendereFragment extends BaseFragmentMainCardApp {

    private DadosAprendereInicialResponse dadosAprendere;
    private static String TAG = "CARD_APRENDERE_PRINCIPAL";
    /**
     * Profile type codes compared with Perfil.tipo; getIdDoParticipante and mostrarEscolhaDePerfis
     * match on them.
     */
    private static int COMUNIDADE = 1;
    private static int SERVIDOR = 2;
    /**
     * Bundle keys written by onSaveInstanceState and read back in setLayoutView.
     */
    private static String DADOSAPRENDERE = "dadosAprendere";
    private static String IS_GEO = "isGeo";
    /**
     * Static, so it is shared by all instances and outlives this one; when true, the next onResume
     * that finds a profile opens the presence dialog once and clears it.
     */
    public static boolean isGeo = false;
    private static String VALIDADE = "validade";
    private static String TOKEN = "token";

    /**
     * Token expiry as text in dd/MM/yyyy HH:mm form; validadeMaiorQueDataAtual compares it to now
     * before the token is reused or passed on.
     */
    private String validade;
    /**
     * Token from the last response; replaced on every successful load, even by null.
     */
    private String token;

    /* Campos da tela */
    private TextView txtAula;
    private TextView txtLocalAula;
    private TextView txtEspacoAula;
    private TextView msgNaoEncontrado;
    private TextView msgSemAgenda;


    private TextView txtVerAgenda;
    private View layoutComunidade;
    private View layoutServidor;
    private TextView txtTipoUsuario;
    private View layoutEscolhaDePerfis;
    private View layoutPermitePresenca;
    private View layoutAgenda;

    private CardCursosAdapter adapterCurso;
    private RecyclerView recyclerViewAulas;
    private CardAgendaCursosAdapter adapterAgenda;

    private View coordinatorComPerfil;
    private View relativeCursos;
    private RecyclerView recyclerCursos;
    private Button btMaisCursos;
    private TextView msgSemCurso;
    private Button btNovosCursos;

    @Override
    public String getTAG(){
        return TAG;
    }

    @Override
    protected void getLayoutField(View view) {
        // The listeners and setup code read these fields, so each stays null until this has run.
        this.txtAula = view.findViewById(R.id.txt_aula);
        this.txtLocalAula = view.findViewById(R.id.txt_local_aula);
        this.txtEspacoAula = view.findViewById(R.id.txt_espaco_aula);
        this.msgNaoEncontrado = view.findViewById(R.id.msg_nao_encontrado);
        this.msgSemAgenda = view.findViewById(R.id.msg_sem_agenda);

        this.txtVerAgenda = view.findViewById(R.id.txt_ver_minha_agenda);
        this.layoutEscolhaDePerfis = view.findViewById(R.id.layout_escolha_cursos);
        this.layoutPermitePresenca = view.findViewById(R.id.layout_permite_presenca);
        this.layoutAgenda = view.findViewById(R.id.layout_agenda);
        this.layoutServidor = view.findViewById(R.id.layout_servidor);
        this.layoutComunidade = view.findViewById(R.id.layout_comunidade);
        this.txtTipoUsuario = view.findViewById(R.id.txt_tipo_usuario);

        this.recyclerViewAulas = view.findViewById(R.id.recycler_proximas_aulas);
        this.relativeCursos = view.findViewById(R.id.relative_cursos);
        this.coordinatorComPerfil = view.findViewById(R.id.coordinator_com_perfil);
        this.recyclerCursos = view.findViewById(R.id.recycler_cursos);
        this.btMaisCursos = view.findViewById(R.id.bt_mais_cursos);
        this.msgSemCurso = view.findViewById(R.id.msg_sem_curso);
        this.btNovosCursos = view.findViewById(R.id.bt_novos_cursos);
    }

    @Override
    protected void setViewEvent(View view, Bundle savedInstanceState) {
        this.layoutComunidade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An id of 0 comes back when no profile has this type; carregar then sends
                // participanteId 0.
                carregarPorTipoPerfil(getIdDoParticipante(COMUNIDADE));
            }
        });

        this.layoutServidor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                carregarPorTipoPerfil(getIdDoParticipante(SERVIDOR));
            }
        });

        this.btMaisCursos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chamarAprendereWeb();
            }
        });

        this.btNovosCursos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chamarAprendereWeb();
            }
        });


        this.layoutPermitePresenca.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DadosAprendereInicialResponse.Perfil perfilAtual = getPerfilAtual();
                if (perfilAtual != null) {
                    // Opens the presence dialog for the current profile's agenda; with no data
                    // loaded the tap does nothing.
                    RegistrarPresencaFragment.newInstance(perfilAtual.agenda, perfilAtual.id, token)
                            .openDialog(activity.getSupportFragmentManager());
                }
            }
        });
        this.txtLocalAula.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap while no data has loaded finds no agenda and shows the toast.
                DadosAprendereInicialResponse.Agenda agenda = (getPerfilAtual() != null) ? getPerfilAtual().agenda : null;
                if (agenda != null && agenda.endereco != null) {
                    chamarRotaNoGoogleMaps(agenda.endereco);
                } else {
                    showLongToast("Não foi possível encontrar o endereço.");
                }
            }
        });
        this.txtVerAgenda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int idDoParticipante = (getPerfilAtual() != null) ? getPerfilAtual().id : 0;
                // An expired, blank or unparsable validade passes null, so the agenda screen gets
                // no token.
                String token_vermaisagenda = validadeMaiorQueDataAtual() ? token : null;
                // Zero means no profile is loaded, and the tap is ignored.
                if (idDoParticipante > 0) {
                    activity.replaceFragment(AgendaCursosFragment.newInstance(token_vermaisagenda, idDoParticipante));
                }
            }
        });
    }

    @Override
    protected void loadData() {}

    private void chamarAprendereWeb() {
        // Opens the course page with an ACTION_VIEW intent, handled by whichever app the system
        // resolves.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://www.aprendere.curitiba.pr.gov.br/Cursos"));
        activity.startActivity(intent);
    }

    private void chamarRotaNoGoogleMaps(String end) {
        LatLng coordenadaUsuario = null;
        // The coordinate comes from the GPS helper started in onResume; before a fix exists it is
        // null and the route is refused.
        if (activity.getGpsUtil().getCoordenada() != null) {
            coordenadaUsuario = activity.getGpsUtil().getCoordenada().getCoordenada();
        }
        // Both ends are needed: a null coordinate or a blank address such as "  " shows the toast
        // instead of opening the map.
        boolean possoTraqarRota = coordenadaUsuario != null && end != null && end.trim().length() > 0;
        if (possoTraqarRota) {
            Util.callExternalMap(this, coordenadaUsuario, end);
        } else {
            showLongToast("Não foi possível abrir o mapa.");
        }
    }

    @Override
    protected void setFragmentArguments(Bundle savedInstanceState) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_card_aprendere, container, false);
    }

    @Override
    protected void setLayoutView(View view, Bundle savedInstanceState) {
        // Restores what onSaveInstanceState wrote; the response was stored as JSON, so it is
        // parsed back into the response class.
        if (savedInstanceState != null) {
            this.dadosAprendere = new Gson().fromJson(savedInstanceState.getString(DADOSAPRENDERE), DadosAprendereInicialResponse.class);
            this.validade = savedInstanceState.getString(VALIDADE);
            this.token = savedInstanceState.getString(TOKEN);
            isGeo = savedInstanceState.getBoolean(IS_GEO);
        }

        // Kept across view recreation so the same adapter instance is reattached to the new
        // RecyclerView.
        if (this.adapterAgenda == null) {
            this.adapterAgenda = new CardAgendaCursosAdapter(activity);
        }

        this.recyclerViewAulas.setHasFixedSize(true);
        this.recyclerViewAulas.setLayoutManager(new LinearLayoutManager(activity));
        this.recyclerViewAulas.setAdapter(this.adapterAgenda);
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.getGpsUtil().startGPS();
        // Reuses cached data when present, so returning to the card redraws without a new request.
        carregar(false, 0);

        // Uses data cached or restored before this resume; a request just queued by carregar has
        // not answered yet.
        if (isGeo && getPerfilAtual() != null) {
            DadosAprendereInicialResponse.Perfil perfilAtual = getPerfilAtual();
            RegistrarPresencaFragment.newInstance(perfilAtual.agenda, perfilAtual.id, token).openDialog(activity.getSupportFragmentManager());
            isGeo = false;
        }
    }

    private void carregar(boolean forcarCarregamento, int participanteId) {
        Usuario usuario = AppCuritiba.usuario;
        // Only a user with document type 1 and a non-null document gets a request; anyone else
        // sees the empty state.
        if (usuario != null && usuario.tipoDocumento == 1 && usuario.documento != null) {
            // Fetches when nothing usable is cached or a profile switch forces it; otherwise
            // redraws the cached response.
            if (this.dadosAprendere == null || this.dadosAprendere.entidade == null || forcarCarregamento) {
                AprendereInicioRequest conteudo = new AprendereInicioRequest();
                conteudo.cpf = usuario.documento;
                conteudo.participanteId = participanteId;
                // Reaproveita o token somente enquanto ainda estiver válido
                if (this.token != null && validadeMaiorQueDataAtual()) {
                    conteudo.token = this.token;
                }

                // Key 528 is how postExecuteTask recognises the answer to this request.
                getTaskService().addTask(new GestorTask(this, 528, conteudo, null, null));
            } else {
                preencherDadosNaTela(this.dadosAprendere);
            }
        } else {
            telaSemConteudo();
        }
    }

    private void carregarPorTipoPerfil(int idDoParticipante) {
        // Does nothing while dadosAprendere is null; the profile buttons only show after data
        // loaded with more than one profile.
        DadosAprendereInicialResponse.Entidade entidade = (this.dadosAprendere != null) ? this.dadosAprendere.entidade : null;
        if (entidade != null && entidade.perfis != null) {
            carregar(true, idDoParticipante);
        }
    }

    @Override
    public void refreshCard() {
        // Clearing the cache makes carregar send a new request with participanteId 0.
        this.dadosAprendere = null;
        carregar(false, 0);
    }

    private void preencherDadosNaTela(DadosAprendereInicialResponse dados) {
        if (dados != null && dados.entidade != null) {
            DadosAprendereInicialResponse.Entidade entidade = dados.entidade;
            // A null or empty list means the user has no profile and sees the course list instead.
            boolean hasPerfis = (entidade.perfis != null && entidade.perfis.size() > 0);
            if (!hasPerfis) {
                this.coordinatorComPerfil.setVisibility(View.GONE);
                this.relativeCursos.setVisibility(View.VISIBLE);
                // A null or empty course list shows msgSemCurso instead; the adapter is created
                // once and reused on later loads.
                if ((entidade.cursos != null) && (entidade.cursos.size() > 0)) {
                    if (this.adapterCurso == null) {
                        this.adapterCurso = new CardCursosAdapter(activity);
                    }
                    this.recyclerCursos.setHasFixedSize(true);
                    this.recyclerCursos.setLayoutManager(new LinearLayoutManager(activity));
                    this.recyclerCursos.setAdapter(this.adapterCurso);
                    this.adapterCurso.setData(entidade.cursos);
                    this.msgSemCurso.setVisibility(View.GONE);
                } else {
                    this.msgSemCurso.setVisibility(View.VISIBLE);
                }
            } else {
                this.coordinatorComPerfil.setVisibility(View.VISIBLE);
                this.relativeCursos.setVisibility(View.GONE);
                boolean temMaisDeUmPerfil = (entidade.perfis.size() > 1);
                // Index 0 is the current profile here and in getPerfilAtual, so which tile looks
                // active depends on which entry comes first in the response.
                DadosAprendereInicialResponse.Perfil perfilAtual = entidade.perfis.get(0);

                // The profile switcher appears only with two or more profiles; INVISIBLE keeps its
                // space in the layout.
                if (temMaisDeUmPerfil) {
                    mostrarEscolhaDePerfis(perfilAtual);
                } else {
                    this.layoutEscolhaDePerfis.setVisibility(View.INVISIBLE);
                }

                // Null texts become empty strings, and the presence button shows only when the
                // agenda allows it.
                if (perfilAtual.agenda != null) {
                    mostrarAgendaComConteudo();
                    txtAula.setText((perfilAtual.agenda.descricaoCurso != null) ? perfilAtual.agenda.descricaoCurso : "");
                    txtLocalAula.setText((perfilAtual.agenda.local != null) ? perfilAtual.agenda.local : "");
                    txtEspacoAula.setText((perfilAtual.agenda.espaco != null) ? perfilAtual.agenda.espaco : "");
                    layoutPermitePresenca.setVisibility(perfilAtual.agenda.permitePresenca ? View.VISIBLE : View.GONE);
                } else {
                    // entidade.mensagem, when non-empty, replaces the default text.
                    mostrarAgendaSemConteudo(entidade.mensagem);
                }

                if (perfilAtual.proximaAgenda != null && perfilAtual.proximaAgenda.size() > 0) {
                    mostrarProximaAgendaComConteudo();
                    atualizarDadosDoAdapterProximasAulas(perfilAtual.proximaAgenda);
                } else {
                    mostrarProximaAgendaSemConteudo();
                }
            }
        } else {
            telaSemConteudo();
        }
    }

    private void atualizarDadosDoAdapterProximasAulas(List<DadosAprendereInicialResponse.Agenda> proximaAgenda) {
        AprendereDetalhesAgendaRequest inparam = new AprendereDetalhesAgendaRequest();
        // The request carries the current profile's id and the token so the adapter has them for
        // its rows.
        inparam.participanteId = (getPerfilAtual() != null) ? getPerfilAtual().id : null;
        inparam.token = this.token;

        adapterAgenda.setData(proximaAgenda, inparam);
    }


    /**
     * Returns the id of the first profile whose tipo matches, or 0. Example: perfis [tipo 2, id 7]
     * and [tipo 1, id 3] give 3 for COMUNIDADE and 7 for SERVIDOR.
     */
    private int getIdDoParticipante(int tipoPerfil) {
        int idDoParticipante = 0;
        if (this.dadosAprendere != null && this.dadosAprendere.entidade != null && this.dadosAprendere.entidade.perfis != null) {
            for (DadosAprendereInicialResponse.Perfil p : this.dadosAprendere.entidade.perfis) {
                if (p.tipo == tipoPerfil) {
                    idDoParticipante = p.id;
                    break;
                }
            }
        }
        return idDoParticipante;
    }

    @Override
    public void postExecuteTask(Object result, int taskKey) {
        // Answers with other keys go to the base class.
        if (taskKey == 528) {
            if (result != null && result instanceof DadosAprendereInicialResponse) {
                this.dadosAprendere = (DadosAprendereInicialResponse) result;
                if (this.dadosAprendere != null && this.dadosAprendere.entidade != null) {
                    // The token is always replaced, while a null validade keeps the previous one,
                    // so an old expiry can remain beside a new token.
                    this.token = this.dadosAprendere.entidade.token;
                    this.validade = (this.dadosAprendere.entidade.validade != null) ? this.dadosAprendere.entidade.validade : this.validade;
                }
                preencherDadosNaTela(this.dadosAprendere);
            } else {
                // A null or wrong-typed result shows the empty state and a toast; the cached
                // response stays as it was.
                telaSemConteudo();
                showLongToast("Não foi possível carregar as informações.");
            }
        } else {
            super.postExecuteTask(result, taskKey);
        }
    }

    /**
     * Returns the first profile, or null when no response, entity or profile exists; the click
     * handlers and onResume rely on this null to skip their work.
     */
    private DadosAprendereInicialResponse.Perfil getPerfilAtual() {
        if (((this.dadosAprendere != null) &&
             (this.dadosAprendere.entidade != null)) &&
             (this.dadosAprendere.entidade.perfis != null) &&
             (this.dadosAprendere.entidade.perfis.size() >= 1)) {
            return this.dadosAprendere.entidade.perfis.get(0);
        } else {
            return null;
        }
    }

    private void mostrarProximaAgendaComConteudo() {
        msgNaoEncontrado.setVisibility(View.GONE);
    }

    private void mostrarProximaAgendaSemConteudo() {
        msgNaoEncontrado.setVisibility(View.VISIBLE);
        // Clears the list through adapterAgenda, which setLayoutView creates, so this must not run
        // before that setup.
        this.adapterAgenda.setData(null, null);
    }

    private void mostrarEscolhaDePerfis(DadosAprendereInicialResponse.Perfil perfilAtual) {
        this.layoutEscolhaDePerfis.setVisibility(View.VISIBLE);
        // Marks the tile matching the current profile's type as activated; a type other than 1 or
        // 2 activates neither.
        this.layoutComunidade.setActivated(perfilAtual.tipo == COMUNIDADE);
        this.layoutServidor.setActivated(perfilAtual.tipo == SERVIDOR);
        this.txtTipoUsuario.setText(perfilAtual.tipoPerfil);
    }


    private void mostrarAgendaComConteudo() {
        layoutAgenda.setVisibility(View.VISIBLE);
        msgSemAgenda.setVisibility(View.GONE);
        txtVerAgenda.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the agenda block, presence button and agenda link, showing mensagem or, when null or
     * empty, a default text.
     */
    private void mostrarAgendaSemConteudo(String mensagem) {
        layoutAgenda.setVisibility(View.GONE);
        msgSemAgenda.setVisibility(View.VISIBLE);
        String msgDeAlerta = ((mensagem != null) && (mensagem.length() > 0)) ? mensagem : "Não existe agenda disponível";
        msgSemAgenda.setText(msgDeAlerta);
        layoutPermitePresenca.setVisibility(View.GONE);
        txtVerAgenda.setVisibility(View.INVISIBLE);
    }

    /**
     * Puts both the current and next-class sections into their empty state; which of the profile
     * or course containers is visible is left unchanged.
     */
    private void telaSemConteudo() {
        mostrarAgendaSemConteudo(null);
        mostrarProximaAgendaSemConteudo();
    }


    public static CardAprendereFragment newInstance() {
        CardAprendereFragment fragment = new CardAprendereFragment();
        fragment.setArguments();
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Gson writes a null response as the text null, which fromJson reads back as null on
        // restore.
        outState.putString(DADOSAPRENDERE, new Gson().toJson(this.dadosAprendere));
        outState.putBoolean(IS_GEO, isGeo);
        outState.putString(VALIDADE, this.validade);
        outState.putString(TOKEN, this.token);
    }

    /**
     * False for a null, blank or unparsable validade, so only a parsed time later than now counts
     * as valid.
     */
    private boolean validadeMaiorQueDataAtual() {
        if (this.validade != null && this.validade.trim().length() != 0) {
            Date validadeDate = getValidadeData(this.validade);
            return (validadeDate != null) ? (validadeDate.after(new Date())) : false;
        }
        return false;
    }

    public Date getValidadeData(String dataStr) {
        Date data = null;
        // A new formatter per call, using the device's default locale and time zone; text that
        // does not match the pattern is logged and null is returned.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        try {
            data = simpleDateFormat.parse(dataStr);
        } catch (Exception e) {
            Log.v("CONVERSÃO DATA", e.getLocalizedMessage());
        }
        return data;
    }



}
