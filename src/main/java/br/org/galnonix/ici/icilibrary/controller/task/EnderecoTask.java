/*
 * Resolves address reference data (estados, cidades, bairros, logradouro types and a CEP lookup)
 * and leaves the outcome in the inherited result field. execute picks one routine from the task
 * code given at construction and feeds it strParam1, strParam2 and codigoLicenca. Each list
 * routine first reads the local store through the model's static getter and returns that list when
 * it is non-empty. Otherwise it posts to a remote endpoint through EnderecoClient and saves a
 * non-empty answer with the model's insert. On any miss or exception it puts a message String in
 * result instead of a list, so result holds either a list or a String.
 */
package br.org.galnonix.ici.icilibrary.controller.task;

import br.org.galnonix.ici.icilibrary.controller.client.BaseClientException;
import br.org.galnonix.ici.icilibrary.controller.client.EnderecoClient;
import br.org.galnonix.ici.icilibrary.controller.client.request.endereco.BairroRequest;
import br.org.galnonix.ici.icilibrary.controller.client.request.endereco.CepRequest;
import br.org.galnonix.ici.icilibrary.controller.client.request.endereco.CidadeRequest;
import br.org.galnonix.ici.icilibrary.controller.client.request.endereco.TipoLogradouroRequest;
import br.org.galnonix.ici.icilibrary.controller.client.request.endereco.UfRequest;
import br.org.galnonix.ici.icilibrary.controller.client.response.endereco.BairroResponse;
import br.org.galnonix.ici.icilibrary.controller.client.response.endereco.CidadeResponse;
import br.org.galnonix.ici.icilibrary.controller.client.response.endereco.LogradouroResponse;
import br.org.galnonix.ici.icilibrary.controller.client.response.endereco.UfResponse;
import br.org.galnonix.ici.icilibrary.controller.task.base.AbstractTask;
import br.org.galnonix.ici.icilibrary.controller.task.base.TaskHandler;
import br.org.galnonix.ici.icilibrary.controller.util.Constants;
import br.org.galnonix.ici.icilibrary.controller.util.Util;
import br.org.galnonix.ici.icilibrary.model.endereco.BairroModel;
import br.org.galnonix.ici.icilibrary.model.endereco.CidadeModel;
import br.org.galnonix.ici.icilibrary.model.endereco.EnderecoModel;
import br.org.galnonix.ici.icilibrary.model.endereco.LogradouroModel;
import br.org.galnonix.ici.icilibrary.model.endereco.TipoLogradouroModel;
import br.org.galnonix.ici.icilibrary.model.endereco.UfModel;

import java.util.List;

public class EnderecoTask extends AbstractTask {

    /**
     * Task codes matched by execute; any other value, including the 1 set by the no-argument
     * constructor, makes execute do nothing.
     */
    public static final int    LISTAR_UF             = 771;
    public static final int    LISTAR_CIDADE         = 772;
    public static final int    BUSCA_CEP             = 774;
    public static final int    LISTAR_BAIRRO         = 775;
    public static final int    LISTAR_TIPO_LOGRADOURO = 888;


    /**
     * Meaning depends on the task: strParam1 is the estado for LISTAR_CIDADE, LISTAR_BAIRRO and
     * LISTAR_TIPO_LOGRADOURO, and the CEP for BUSCA_CEP; strParam2 is the cidade for the last two
     * list tasks.
     */
    private String             strParam1;
    private String             strParam2;
    /**
     * Handed by execute to each routine, which passes it to the EnderecoClient that routine
     * creates.
     */
    private String              codigoLicenca;

    /**
     * Meant for LISTAR_UF, which needs no parameters; if another code is used here, the routine
     * receives null for strParam1 and strParam2.
     */
    public EnderecoTask(TaskHandler taskHandler, int task, String _codigoLicenca) {
        super(taskHandler, task, "Buscando localidades...");
        this.codigoLicenca = _codigoLicenca;
    }

    /**
     * Meant for LISTAR_CIDADE (estado) and BUSCA_CEP (CEP), which read only strParam1.
     */
    public EnderecoTask(TaskHandler taskHandler, int task, String strParam1, String _codigoLicenca) {
        super(taskHandler, task, "Buscando localidades...");
        this.strParam1 = strParam1;
        this.codigoLicenca = _codigoLicenca;
    }

    /**
     * Meant for LISTAR_BAIRRO and LISTAR_TIPO_LOGRADOURO, which take the estado first and then the
     * cidade.
     */
    public EnderecoTask(TaskHandler taskHandler, int task, String strParam1, String strParam2, String _codigoLicenca) {
        super(taskHandler, task, "Buscando localidades...");
        this.strParam1 = strParam1;
        this.strParam2 = strParam2;
        this.codigoLicenca = _codigoLicenca;
    }

    /**
     * Builds a task with no handler and code 1, which execute ignores; the public list routines
     * can still be called directly with their own arguments.
     */
    public EnderecoTask() {
        super(null, 1, "Buscando localidades...");
    }

    /**
     * Posts the CEP and, when the first returned logradouro has a value in its logradouro field,
     * wraps that entry in an EnderecoModel and stores it in result. A null, empty or unusable
     * answer returns without touching result. Client errors store the exception's mensagem, and
     * any other exception stores a fixed message.
     */
    private void buscaCep(String cepIn, String codigoLicenca) {
        try {
            EnderecoClient enderecoClient = new EnderecoClient(codigoLicenca);
            String urlEndPoint = "/v1/logradouro/consulta";
            CepRequest cepRequest = new CepRequest(cepIn);
            LogradouroResponse logradouroResponse = enderecoClient.doPost(urlEndPoint, cepRequest, LogradouroResponse.class);
            if (logradouroResponse != null) {
                 List<LogradouroModel> logadouros = logradouroResponse.logradouros;
                // Only the first entry is used; any further logradouros in the response are
                // ignored.
                if (logadouros != null && logadouros.size() > 0) {
                    LogradouroModel  logradouroModel = logradouroResponse.logradouros.get(0);
                    if (logradouroModel != null && Util.temValor(logradouroModel.logradouro)) {
                        // The stored cep is the caller's input passed through Util.unmask,
                        // replacing whatever the server returned, before the EnderecoModel is
                        // built from it.
                        logradouroModel.cep = Util.unmask(cepIn);
                        EnderecoModel enderecoModel = new EnderecoModel(logradouroModel);
                        result = enderecoModel;
                        return;
                    }
                }
            }
        } catch (BaseClientException e) {
            result = e.mensagem;
        } catch (Exception e) {
            result = "Não foi possível realizar a consulta.";
            e.printStackTrace();
        }
    }


    /**
     * Local-first lookup keyed by estado and cidade. After a remote miss it returns whatever the
     * local read gave, which may be null or an empty list, while result holds the failure message.
     */
    public List<TipoLogradouroModel> listarTipoLograoudro(String estados, String cidade, String codigoLicenca) {
        List<TipoLogradouroModel> tipoLogradouroList = null;
        try {
            tipoLogradouroList = TipoLogradouroModel.getTipoLogradouro(estados, cidade);
            if (tipoLogradouroList != null && tipoLogradouroList.size() != 0) {
                result = tipoLogradouroList;
                return tipoLogradouroList;
            }

            EnderecoClient enderecoClient = new EnderecoClient(codigoLicenca);
            String urlEndPoint = "/v1/logradouro/tipos";

            TipoLogradouroRequest tipoLogradouroRequest = new TipoLogradouroRequest(Constants.PAIS, estados, cidade);

            // This endpoint answers with a bare list instead of a Response subclass, so doPostList
            // is called with the element class.
            List<TipoLogradouroModel> tipoLogradouroResponse = enderecoClient.doPostList(urlEndPoint, tipoLogradouroRequest, TipoLogradouroModel.class);
            if (tipoLogradouroResponse == null || tipoLogradouroResponse.size() <= 0) {
                result = "Não foi possível listar os tipos de logradouros";
                return tipoLogradouroList;
            }
            tipoLogradouroList = tipoLogradouroResponse;

            // Saves the remote list under the same estado and cidade used for the local read
            // above, then publishes it as result.
            TipoLogradouroModel.insert(tipoLogradouroList, estados, cidade, null);
            result = tipoLogradouroList;
            return tipoLogradouroList;

        } catch (BaseClientException e) {
            // Client errors store getMessage here, whereas buscaCep uses the exception's mensagem
            // field.
            result = e.getMessage();
        } catch (Exception e) {
            result = "Não foi possível listar os tipos de logradouros";
        }
        return tipoLogradouroList;
    }


    /**
     * Same local-then-remote flow as listarTipoLograoudro, but the remote answer comes wrapped in
     * a BairroResponse. There is no separate client-error branch, so every exception leaves the
     * same fixed message in result.
     */
    public List<BairroModel> listarBairros(String estados, String cidade, String codigoLicenca) {
        List<BairroModel> bairrosList = null;
        try {
            bairrosList = BairroModel.getBairrosList(estados, cidade);
            if (bairrosList != null && bairrosList.size() != 0) {
                result = bairrosList;
                return bairrosList;
            }

            EnderecoClient enderecoClient = new EnderecoClient(codigoLicenca);
            String urlEndPoint = "/v1/bairro/consulta-bairro-porcidade";
            BairroRequest bairroRequest = new BairroRequest(Constants.PAIS, estados, cidade);
            BairroResponse bairroResponse = enderecoClient.doPost(urlEndPoint, bairroRequest, BairroResponse.class);
            if (bairroResponse != null) {
                List<BairroModel> bairros = bairroResponse.bairros;
                if (bairros != null && bairros.size() > 0) {
                    bairrosList = bairroResponse.bairros;
                    BairroModel.insert(bairrosList, estados, cidade, null);
                    result = bairrosList;
                    return bairrosList;
                }
            }
            result = "Não foi possível listar os bairros";
            return bairrosList;
        } catch (Exception e) {
            result = "Não foi possível listar os bairros";
        }
        return bairrosList;
    }

    /**
     * Stores by estado only; CidadeModel.insert takes the estado before the list, the reverse of
     * the bairro and logradouro-type inserts.
     */
    public List<CidadeModel> listarCidades(String estados, String codigoLicenca) {
        List<CidadeModel> cidadeList = null;
        try {
            cidadeList = CidadeModel.getCidadeList(estados);
            if (cidadeList != null && cidadeList.size() != 0) {
                result = cidadeList;
                return cidadeList;
            }

            EnderecoClient enderecoClient = new EnderecoClient(codigoLicenca);
            String urlEndPoint = "/v1/cidade/cidades";
            CidadeRequest cidadeRequest = new CidadeRequest(Constants.PAIS, estados);
            CidadeResponse cidadeResponse = enderecoClient.doPost(urlEndPoint, cidadeRequest, CidadeResponse.class);
            if (cidadeResponse != null) {
                List<CidadeModel> cidades = cidadeResponse.cidades;
                if (cidades != null && cidades.size() > 0) {
                    cidadeList = cidadeResponse.cidades;
                    CidadeModel.insert(estados, cidadeList, null);
                    result = cidadeList;
                    return cidadeList;
                }
            }
            result = "Não foi possível listar as cidades";
            return cidadeList;
        } catch (BaseClientException e) {
            result = e.getMessage();
        } catch (Exception e) {
            result = "Não foi possível listar as cidades";
        }
        return cidadeList;
    }

    /**
     * The estado list takes no key: the local read and the insert cover the whole set, and the
     * request carries only Constants.PAIS.
     */
    public List<UfModel> listarUf(String codigoLicenca) {
        List<UfModel> ufList = null;
        try {
            ufList = UfModel.getUfList();
            if (ufList != null && ufList.size() != 0) {
                result = ufList;
                return ufList;
            }

            EnderecoClient enderecoClient = new EnderecoClient(codigoLicenca);
            String urlEndPoint = "/v1/estado/consulta-estado";
            UfRequest ufRequeste = new UfRequest(Constants.PAIS);
            UfResponse ufResponse = enderecoClient.doPost(urlEndPoint, ufRequeste, UfResponse.class);
            // result is set to the list only when estados is non-empty; a null response or an
            // empty list falls through to the failure message below.
            if (ufResponse != null) {
                List<UfModel> estados = ufResponse.estados;
                if (estados != null && estados.size() > 0) {
                    ufList = ufResponse.estados;
                    UfModel.insert(ufList, null);
                    result = ufList;
                    return ufList;
                }
            }
            result = "Não foi possível listar os estados";
            return ufList;
        } catch (BaseClientException e) {
            result = e.getMessage();
        } catch (Exception e) {
            result = "Não foi possível listar os estados";
        }
        return ufList;
    }

    @Override
    public void execute() {
        // Each case discards the routine's return value, so the outcome reaches the handler only
        // through result.
        switch (task) {
            case LISTAR_UF: {
                listarUf(codigoLicenca);
                break;
            }
            case LISTAR_CIDADE: {
                listarCidades(strParam1, codigoLicenca);
                break;
            }
            case LISTAR_BAIRRO: {
                listarBairros(strParam1, strParam2, codigoLicenca);
                break;
            }
            case BUSCA_CEP: {
                buscaCep(strParam1, codigoLicenca);
                break;
            }
            case LISTAR_TIPO_LOGRADOURO: {
                listarTipoLograoudro(strParam1, strParam2, codigoLicenca);
                break;
            }
            default:
                break;
        }
    }

}
