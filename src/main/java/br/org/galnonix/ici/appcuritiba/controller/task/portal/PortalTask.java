/*
 * Queries the portal API as a GestorTask. execute maps each of seven operation codes to one
 * method, casting objParam to the type that method needs. Each method builds a fresh
 * AppCuritibaApiPortalClient, calls one endpoint and stores either the parsed response or an error
 * message string in the inherited result field, returning the response or null. A caller therefore
 * tells success from failure by result's type, and for event details a null result means no match.
 */
package br.org.galnonix.ici.appcuritiba.controller.task.portal;

import br.org.galnonix.ici.appcuritiba.AppCuritiba;
import br.org.galnonix.ici.appcuritiba.controller.client.AppCuritibaApiPortalClient;
import br.org.galnonix.ici.appcuritiba.controller.client.request.AplicativoRequest;
import br.org.galnonix.ici.appcuritiba.controller.client.request.EventosRequest;
import br.org.galnonix.ici.appcuritiba.controller.client.request.NoticiasRequest;
import br.org.galnonix.ici.appcuritiba.controller.client.response.LocaisAtendimentoResponde;
import br.org.galnonix.ici.appcuritiba.controller.client.response.MainResponsePortal;
import br.org.galnonix.ici.appcuritiba.controller.client.response.noticia.NoticiasResponse;
import br.org.galnonix.ici.appcuritiba.controller.task.GestorTask;
import br.org.galnonix.ici.icilibrary.controller.client.BaseClientException;
import br.org.galnonix.ici.icilibrary.controller.task.base.TaskHandler;

import com.github.tibolte.agendacalendarview.models.BaseEventCalendar;

import java.util.List;

public class PortalTask extends GestorTask {

    //region Constantes
    public final static int CONSULTA_MAIN = 508;
    public final static int CONSULTA_PESQUISAR_MAIN = 519;
    public final static int CONSULTA_NOTICIA_DETALHES = 505;
    public final static int CONSULTAR_EVENTO_DETALHES = 607;
    /**
     * Same value, 502, as GuiaTask.CONSULTA_EVENTOS; each class's execute reads it against its own
     * cases.
     */
    public final static int CONSULTA_EVENTOS = 502;
    public final static int CONSULTA_NOTICIAS = 503;
    public final static int CONSULTA_LOCAIS_ATENDIMENTO = 610;
    //endregion

    //region Contrutor
    public PortalTask(TaskHandler taskHandler, int task, Object objParam) {
        super(taskHandler, task, objParam);
    }

    public PortalTask(TaskHandler taskHandler, int task, Object objParam, String strParam) {
        super(taskHandler, task, objParam, strParam);
    }
    //endregion

    //region AbstractTask
    @Override
    public void execute() {
        switch (task) {

            case CONSULTA_MAIN:
                // Both menu codes expect objParam to be the search String.
                listarMainPortal((String) objParam);
                break;

            case CONSULTA_PESQUISAR_MAIN:
                listarPesquisaMain((String) objParam);
                break;

            case CONSULTA_NOTICIA_DETALHES:
                // The Integer cast is unboxed to int, so a null objParam throws
                // NullPointerException here, outside the method's try block.
                listarDetalhesNoticia((Integer) objParam);
                break;

            case CONSULTAR_EVENTO_DETALHES:
                listarDetalhesEvento((Integer) objParam);
                break;

            case CONSULTA_EVENTOS:
                listarEventos((EventosRequest) objParam);
                break;

            case CONSULTA_NOTICIAS:
                listarNoticias((NoticiasRequest) objParam);
                break;

            case CONSULTA_LOCAIS_ATENDIMENTO:
                // Takes no parameter; the neighbourhood comes from AppCuritiba.usuario.
                buscarLocaisAtendimento();
                break;
        }
    }
    //endregion

    //region Web service
    public MainResponsePortal listarMainPortal(String descricao) {
        try {
            String resource = "/api/v2/menu/listar";
            AppCuritibaApiPortalClient client = new AppCuritibaApiPortalClient(true);

            AplicativoRequest request = new AplicativoRequest();
            // The search text travels as the request's Pesquisa field; listarPesquisaMain builds
            // the same request and differs only in the resource path.
            request.Pesquisa = descricao;

            result = client.doGet(resource, request, MainResponsePortal.class);
            return (MainResponsePortal) result;

        } catch (BaseClientException e) {
            // Client errors keep the exception's message in result; every other exception,
            // including a failed cast of the reply, gets the fixed text below; either way the
            // method returns null.
            result = e.getMessage();
        } catch (Exception e) {
            result = "Não foi possível listar as informações.";
        }
        return null;
    }

    public MainResponsePortal listarPesquisaMain(String descricao) {
        try {
            String resource = "/api/v2/menu/pesquisar";
            AppCuritibaApiPortalClient client = new AppCuritibaApiPortalClient(true);

            AplicativoRequest request = new AplicativoRequest();
            request.Pesquisa = descricao;

            result = client.doGet(resource, request, MainResponsePortal.class);
            return (MainResponsePortal) result;

        } catch (BaseClientException e) {
            result = e.getMessage();
        } catch (Exception e) {
            result = "Não foi possível listar as informações.";
        }
        return null;
    }

    public NoticiasResponse listarDetalhesNoticia(int idPortal) {
        try {
            // The id goes into the path, e.g. 42 gives "/api/v2/noticias/42", so no request object
            // is sent.
            String resource = "/api/v2/noticias/" + idPortal;
            AppCuritibaApiPortalClient client = new AppCuritibaApiPortalClient(true);
            // The reply goes to result as is; a null reply gives a null result and a null return,
            // with no message.
            NoticiasResponse noticiasResponse = client.doGet(resource, null, NoticiasResponse.class);
            result = noticiasResponse;
            return noticiasResponse;
        } catch (BaseClientException e) {
            result = e.getMessage();
        } catch (Exception e) {
            result = "Não foi possível listar o detalhe das noticias.";
        }
        return null;
    }

    public BaseEventCalendar listarDetalhesEvento(int idPortal) {
        try {
            String resource = "/api/v2/eventos";
            AppCuritibaApiPortalClient client = new AppCuritibaApiPortalClient(true);

            // Reuses the event list endpoint filtered by IdfEvento, asking for page 1 with one
            // record and an empty search, to fetch a single event.
            EventosRequest request = new EventosRequest();
            request.IdfEvento = idPortal;
            request.Pagina = 1;
            request.QtdRegistros = 1;
            request.Pesquisa = "";

            List<BaseEventCalendar> list = client.doGetList(resource, request, BaseEventCalendar.class);
            // The first item becomes result; an empty list sets result to null, which a caller can
            // tell apart from an error string. A null list throws and ends in the generic message.
            if (list.size() > 0) {
                result = list.get(0);
                return (BaseEventCalendar) result;
            } else {
                result = null;
                return null;
            }

        } catch (BaseClientException e) {
            result = e.getMessage();
        } catch (Exception e) {
            result = "Não foi possível listar os eventos.";
        }
        return null;
    }

    public List<BaseEventCalendar> listarEventos(EventosRequest request) {
        try {
            String resource = "/api/v2/eventos";
            AppCuritibaApiPortalClient client = new AppCuritibaApiPortalClient(true);
            // Paging and filter come entirely from the caller's EventosRequest, passed straight to
            // the client.
            result = client.doGetList(resource, request, BaseEventCalendar.class);
            return (List<BaseEventCalendar>) result;
        } catch (BaseClientException e) {
            result = e.getMessage();
        } catch (Exception e) {
            result = "Não foi possível listar os eventos.";
        }
        return null;
    }

    public List<NoticiasResponse> listarNoticias(NoticiasRequest request) {
        try {
            String resource = "/api/v2/noticias";
            AppCuritibaApiPortalClient client = new AppCuritibaApiPortalClient(true);
            // Same pattern as listarEventos, with a NoticiasRequest and NoticiasResponse items.
            result = client.doGetList(resource, request, NoticiasResponse.class);
            return (List<NoticiasResponse>) result;
        } catch (BaseClientException e) {
            result = e.getMessage();
        } catch (Exception e) {
            result = "Não foi possível listar as notícias.";
        }
        return null;
    }

    public LocaisAtendimentoResponde buscarLocaisAtendimento() {
        try {
            // The user's bairro is concatenated into the query string: "Centro" gives
            // "?bairro=Centro", and a null bairro yields "?bairro=null" by string concatenation. A
            // null AppCuritiba.usuario throws here and ends in the generic message.
            String resource = "/api/v2/locaisdeatendimento?bairro=" + AppCuritiba.usuario.bairro;
            AppCuritibaApiPortalClient client = new AppCuritibaApiPortalClient(true);
            LocaisAtendimentoResponde responde = client.doGet(resource, null, LocaisAtendimentoResponde.class);
            result = responde;
            return responde;
        } catch (BaseClientException e) {
            result = e.getMessage();
        } catch (Exception e) {
            result = "Não foi possível buscar os locais de atendimento.";
        }
        return null;
    }
    //endregion
}
