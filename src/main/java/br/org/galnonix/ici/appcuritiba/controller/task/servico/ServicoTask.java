/*
 * Runs service lookups against the remote API and leaves the outcome in the inherited result
 * field. execute picks one of three requests by its numeric task code and casts objParam to that
 * request's input. Each request builds its path, calls a new AppCuritibaClient, and on success
 * stores and returns the parsed response. On a client error result gets the exception message, on
 * any other error a fixed fallback text, and the method returns null, so a reader of result must
 * check whether it holds a response or a String.
 */
package br.org.galnonix.ici.appcuritiba.controller.task.servico;

import br.org.galnonix.ici.appcuritiba.controller.client.AppCuritibaClient;
import br.org.galnonix.ici.appcuritiba.controller.client.response.ServicoResponse;
import br.org.galnonix.ici.appcuritiba.controller.task.GestorTask;
import br.org.galnonix.ici.appcuritiba.model.Servico;
import br.org.galnonix.ici.icilibrary.controller.client.BaseClientException;
import br.org.galnonix.ici.icilibrary.controller.task.base.TaskHandler;

import java.util.Iterator;
import java.util.List;

public class ServicoTask extends GestorTask {

    public ServicoTask(TaskHandler activity, int task, Object objParam) {
        super(activity,task,objParam);
    }

    @Override
    public void execute() {
        // Codes other than 504, 517 and 511 do nothing. A null objParam for 504 or 511 fails while
        // unboxing the Integer, before any try block.
        switch(task){
            case 504:
                listarServicos((Integer)objParam);
                break;
            case 517:
                listarFavoritos((List<Servico>)objParam);
                break;
            case 511:
                listarServicosId((Integer)objParam);
                break;

        }
    }

    public List<ServicoResponse> listarFavoritos(List<Servico> listaFavoritos) {
        try {
            AppCuritibaClient client = new AppCuritibaClient(true);
            String codigosServicos="";

            // Example: codigos 5 and 9 give "ids=5&ids=9&", and the substring below drops the
            // trailing "&", so the path ends "?ids=5&ids=9". An empty list leaves "",
            // substring(0,-1) throws, and the generic catch turns that into the fallback message.
            Iterator iterator = listaFavoritos.iterator();
            while (iterator.hasNext()) {
                Servico servico = (Servico) iterator.next();
                codigosServicos+="ids="+servico.codigo+"&";
            }
            codigosServicos = codigosServicos.substring(0,codigosServicos.length()-1);

            result = (List<ServicoResponse>) client.doGetList("/api/v4/servicos/favoritos?{ids}"
                  .replace("{ids}",codigosServicos)
                    ,null
                    ,ServicoResponse.class
            );
            return (List<ServicoResponse>) result;
        } catch (BaseClientException e) {
            result = e.getMessage();
        } catch (Exception e) {
            result = "N\u00e3o foi poss\u00edvel listar os eventos.";
        }
        return null;
    }

    public List<ServicoResponse> listarServicos(int  catServico) {
        try {
            AppCuritibaClient client = new AppCuritibaClient(true);
            result = (List<ServicoResponse>) client.doGetList(
                  "/api/v4/servicos/"+catServico
                    ,null
                    ,ServicoResponse.class
            );
            return (List<ServicoResponse>) result;
        } catch (BaseClientException e) {
            result = e.getMessage();
        } catch (Exception e) {
            result = "N\u00e3o foi poss\u00edvel listar os servi\u00e7os.";
        }
        return null;
    }

    public ServicoResponse listarServicosId(int  servico) {
        try {
            AppCuritibaClient client = new AppCuritibaClient(true);
            // The id is inserted as text, e.g. 42 gives "/api/v4/servicos/buscarServico/42"; doGet
            // returns a single object, unlike the list calls above.
            result = (ServicoResponse) client.doGet(
                    "/api/v4/servicos/buscarServico/{id}"
                            .replace("{id}",String.valueOf(servico))
                    ,null
                    ,ServicoResponse.class
            );
            return (ServicoResponse) result;

        } catch (BaseClientException e) {
            result = e.getMessage();
        } catch (Exception e) {
            result = "N\u00e3o foi poss\u00edvel listar os eventos.";
        }
        return null;
    }
}
