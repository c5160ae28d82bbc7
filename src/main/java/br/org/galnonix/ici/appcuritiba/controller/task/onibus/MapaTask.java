/*
 * Map-related task that declares several operation codes and constructors for different parameter
 * sets, while execute dispatches only GRAVAR_INFORMACAO_WEB. That path takes origem and destino
 * from the (String, String) constructor, builds a route description and posts it through
 * Curitiba156Client. It leaves result as the service's Boolean answer or an error message.
 */
package br.org.galnonix.ici.appcuritiba.controller.task.onibus;

import br.org.galnonix.ici.appcuritiba.BuildConfig;
import br.org.galnonix.ici.appcuritiba.controller.client.Curitiba156Client;
import br.org.galnonix.ici.appcuritiba.controller.client.request.onibus.GravarInfoWebRequest;
import br.org.galnonix.ici.icilibrary.controller.client.BaseClientException;
import br.org.galnonix.ici.icilibrary.controller.task.base.AbstractTask;
import br.org.galnonix.ici.icilibrary.controller.task.base.TaskHandler;

import com.google.android.gms.maps.model.LatLng;

public class MapaTask extends AbstractTask {
    //region Constantes
    public static final int GRAVAR_INFORMACAO_WEB = 35;
    public static final int DETALHE_EQUIPAMENTO_URBANO = 1955;
    public static final int PESQUISAR_EQUIPAMENTOS = 1921;
    public static final int LISTAR_EQUIPAMENTOS_PROXIMOS = 1920;
    public static final int LISTAR_PONTOS_DOACAO = 1922;
    public static final int DO_ADDRESS_LIST_TO_POSITION = 23;
    //endregion

    //region Campos
    private String origem = "", destino = "";
    private Integer intParam1, intParam2;
    private String filtro;
    private LatLng coordenada;
    //endregion

    //region Construtores
    public MapaTask() {
        // Passes a null handler, code -1 and a null text; -1 matches no case in execute.
        super(null, -1, null);
    }

    public MapaTask(TaskHandler taskHandler, int task) {
        super(taskHandler, task, "Buscando informações...");
    }

    public MapaTask(TaskHandler taskHandler, int task, int intParam1, int intParam2) {
        super(taskHandler, task, "Buscando equipamento...");
        this.intParam1 = intParam1;
        this.intParam2 = intParam2;
    }

    public MapaTask(TaskHandler taskHandler, int task, LatLng coordenada) {
        super(taskHandler, task, "Buscando informações...");
        this.coordenada = coordenada;
    }

    public MapaTask(TaskHandler taskHandler, int task, String filtro, boolean flag) {
        super(taskHandler, task, "Buscando equipamentos...");
        this.filtro = filtro;
    }

    public MapaTask(TaskHandler taskHandler, int task, String origem, String destino) {
        super(taskHandler, task, null);
        // Only this constructor sets origem and destino, the values execute needs for
        // GRAVAR_INFORMACAO_WEB.
        this.origem = origem;
        this.destino = destino;
    }
    //endregion

    //region Métodos da classe AbstractTask
    @Override
    public void execute() {
        switch (task) {
            case GRAVAR_INFORMACAO_WEB:
                postGravarInfoWeb(origem, destino);
                break;
        }
    }
    //endregion

    //region WebSerBtn
    private boolean postGravarInfoWeb(String origem, String destino) {
        try {
            // For origem "A" and destino "B" the text is "Trajeto de A a B".
            String texto = "Trajeto de " + origem + " a " + destino;
            int codigoInformacao = BuildConfig.CODIGO_INFORMACAO_TRAJETO;
            // The user code is LinhaOnibusTask's constant; the information code is a build-time
            // BuildConfig value.
            GravarInfoWebRequest request = new GravarInfoWebRequest(LinhaOnibusTask.CODIGO_USUARIO_CONSULTA_ONIBUS, codigoInformacao, texto);
            Curitiba156Client client = new Curitiba156Client();
            result = client.doPost156("GravarInformacaoWeb", request, Boolean.class);
            // Unboxing a null reply throws NullPointerException, caught below, so the method
            // returns false with the generic message in result.
            return (boolean) result;
        } catch (BaseClientException e) {
            result = e.getMessage();
        } catch (Exception e) {
            result = "Não foi possível gravar as Informações da Web";
        }
        return false;
    }
    //endregion
}
