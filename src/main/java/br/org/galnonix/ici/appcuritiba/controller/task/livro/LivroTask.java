/*
 * Runs the app's book API calls as background tasks: available books, one book's details, the
 * user's shelf, locations, download, removal from the shelf, redemption by QR code and a view-date
 * update. execute picks one private method by the numeric task code, unboxing objParam as a book
 * id or casting it to the QR code string. Each call builds its path by replacing placeholders with
 * AppCuritiba.usuario.id and the argument, then sends it through a new AppCuritibaClient. The
 * response or a failure description is left in the inherited result field, and execute discards
 * the methods' return values.
 */
package br.org.galnonix.ici.appcuritiba.controller.task.livro;

import br.org.galnonix.ici.appcuritiba.AppCuritiba;
import br.org.galnonix.ici.appcuritiba.controller.client.AppCuritibaBaseClientException;
import br.org.galnonix.ici.appcuritiba.controller.client.AppCuritibaClient;
import br.org.galnonix.ici.appcuritiba.controller.client.response.livro.DetalhesLivroResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.livro.ListarLivrosMinhaEstanteResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.livro.ListarLivrosResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.livro.LocalizacaoLivrosResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.livro.ResgateLivroResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.livro.RetornoBaixarLivroResponse;
import br.org.galnonix.ici.appcuritiba.controller.client.response.livro.RetornoRemoverLivroResponse;
import br.org.galnonix.ici.appcuritiba.controller.task.GestorTask;
import br.org.galnonix.ici.icilibrary.controller.client.BaseClientException;
import br.org.galnonix.ici.icilibrary.controller.task.base.TaskHandler;

public class LivroTask extends GestorTask {

    /**
     * Constructor for codes that need no argument, such as 534 and 533.
     */
    public LivroTask(TaskHandler taskHandler, int i) {
        super(taskHandler, i);
    }

    /**
     * For codes 535, 538, 536, 551, 537 and 552 objParam must hold an Integer; for 539 it must
     * hold a String.
     */
    public LivroTask(TaskHandler taskHandler, int i, Object objParam) {
        super(taskHandler, i, objParam);
    }

    @Override
    public void execute() {
        // Codes not listed make no call and leave result as it was. The casts run outside each
        // method's try block, so a null or wrongly typed objParam throws from execute itself.
        switch (task) {
            case 534:
                buscarLivrosDisponiveis();
                break;
            case 535:
                buscarDetalhesLivro((int) objParam);
                break;
            case 533:
                listarLivrosMinhaEstante();
                break;
            case 538:
                listarLivrosProximos((int) objParam);
                break;
            // Both codes send the same download request.
            case 536:
            case 551:
                baixarLivro((int) objParam);
                break;
            case 537:
                removerLivro((int) objParam);
                break;
            case 539:
                resgatarLivro((String) objParam);
                break;
            case 552:
                atualizarDataVisualizacao((int) objParam);
                break;

        }
    }

    /**
     * Example: user id 7 gives /api/v4/livro/listar-disponiveis/7. On failure this returns null,
     * and result describes the error.
     */
    private ListarLivrosResponse buscarLivrosDisponiveis() {
        try {
            ListarLivrosResponse listarLivrosResponse =
                    new AppCuritibaClient<ListarLivrosResponse>(true).doGet(("/api/v4/livro/listar-disponiveis/" +
                                    "{usuarioId}")
                                    .replace("{usuarioId}", String.valueOf(AppCuritiba.usuario.id)),
                            null,
                            ListarLivrosResponse.class
                    );
            result = listarLivrosResponse;
            return listarLivrosResponse;
        } catch (AppCuritibaBaseClientException e) {
            result = e;
        } catch (BaseClientException e) {
            result = e.getMessage();
        } catch (Exception e) {
            result = "Não foi possível listar os dados.";
        }
        return null;
    }

    /**
     * Example: user 7 and book 15 give /api/v4/livro/detalhar/7/15. The two placeholders are
     * distinct, so the order of the replace calls does not matter.
     */
    private DetalhesLivroResponse buscarDetalhesLivro(int idlivro) {
        try {
            DetalhesLivroResponse detalhesLivroResponse =
                    new AppCuritibaClient<DetalhesLivroResponse>(true).doGet(("/api/v4/livro/detalhar/" +
                                    "{usuarioId}/{livroId}")
                                    .replace("{usuarioId}", String.valueOf(AppCuritiba.usuario.id))
                                    .replace("{livroId}", String.valueOf(idlivro)),
                            null,
                            DetalhesLivroResponse.class
                    );
            result = detalhesLivroResponse;
            return detalhesLivroResponse;
        } catch (BaseClientException e) {
            result = e.getMessage();
        } catch (Exception e) {
            result = "Não foi possível listar os dados.";
        }
        return null;
    }

    /**
     * Sends a GET with the same user/book path shape as the details call. The parsed reply becomes
     * result.
     */
    private RetornoBaixarLivroResponse baixarLivro(int idlivro) {

        try {
            RetornoBaixarLivroResponse retornoBaixarLivroResponse =
                    new AppCuritibaClient<RetornoBaixarLivroResponse>(true).doGet(("/api/v4/livro/baixar/" +
                                    "{usuarioId}/{livroId}")
                                    .replace("{usuarioId}", String.valueOf(AppCuritiba.usuario.id))
                                    .replace("{livroId}", String.valueOf(idlivro)),
                            null,
                            RetornoBaixarLivroResponse.class
                    );
            result = retornoBaixarLivroResponse;
            return retornoBaixarLivroResponse;
        } catch (BaseClientException e) {
            result = e.getMessage();
        } catch (Exception e) {
            result = "Não foi possível listar os dados.";
        }
        return null;

    }

    /**
     * Uses an HTTP DELETE with no body on the user/book path. The parsed reply becomes result.
     */
    private RetornoRemoverLivroResponse removerLivro(int idlivro) {

        try {
            RetornoRemoverLivroResponse retornoRemoverLivroResponse =
                    new AppCuritibaClient<RetornoRemoverLivroResponse>(true).doDelete(("/api/v4/livro/remover-estante/" +
                                    "{usuarioId}/{livroId}")
                                    .replace("{usuarioId}", String.valueOf(AppCuritiba.usuario.id))
                                    .replace("{livroId}", String.valueOf(idlivro)),
                            null,
                            RetornoRemoverLivroResponse.class
                    );
            result = retornoRemoverLivroResponse;
            return retornoRemoverLivroResponse;
        } catch (BaseClientException e) {
            result = e.getMessage();
        } catch (Exception e) {
            result = "Não foi possível listar os dados.";
        }
        return null;

    }

    /**
     * GETs the location list for the current user, for example /api/v4/livro/listar-locais/7.
     */
    private LocalizacaoLivrosResponse listarLivrosProximos(int idlivro) {

        try {
            LocalizacaoLivrosResponse localizacaoLivrosResponse =
                    new AppCuritibaClient<LocalizacaoLivrosResponse>(true).doGet(("/api/v4/livro/listar-locais/" +
                                    "{usuarioId}")
                                    .replace("{usuarioId}", String.valueOf(AppCuritiba.usuario.id)),
                            null,
                            LocalizacaoLivrosResponse.class
                    );
            result = localizacaoLivrosResponse;
            return localizacaoLivrosResponse;
        } catch (BaseClientException e) {
            result = e.getMessage();
        } catch (Exception e) {
            result = "Não foi possível listar os dados.";
        }
        return null;

    }

    /**
     * Public and synchronized on this task instance, so overlapping calls on the same LivroTask
     * run one at a time. The PUT sends no body and asks for no response type. On success result is
     * not touched and keeps whatever it held before; only failures write a message.
     */
    synchronized public void atualizarDataVisualizacao(int idlivro) {

        try {
            new AppCuritibaClient<Void>(true).doPut(("/api/v4/livro/atualizar-data-visualizacao/" +
                            "{usuarioId}/{livroId}")
                            .replace("{usuarioId}", String.valueOf(AppCuritiba.usuario.id))
                            .replace("{livroId}", String.valueOf(idlivro)),
                    null,
                    null
            );
        } catch (BaseClientException e) {
            result = e.getMessage();
        } catch (Exception e) {
            result = "Não foi possível listar os dados.";
        }

    }


    /**
     * Example: user 7 gives /api/v4/livro/minha-estante/7. The reply becomes result.
     */
    private ListarLivrosMinhaEstanteResponse listarLivrosMinhaEstante() {
        try {
            ListarLivrosMinhaEstanteResponse listarLivrosResponse =
                    new AppCuritibaClient<ListarLivrosMinhaEstanteResponse>(true).doGet(("/api/v4/livro/minha-estante/" +
                                    "{usuarioId}")
                                    .replace("{usuarioId}", String.valueOf(AppCuritiba.usuario.id)),
                            null,
                            ListarLivrosMinhaEstanteResponse.class
                    );
            result = listarLivrosResponse;
            return listarLivrosResponse;
        } catch (BaseClientException e) {
            result = e.getMessage();
        } catch (Exception e) {
            result = "Não foi possível listar os dados.";
        }
        return null;

    }

    /**
     * POSTs with no body, and the scanned code goes into the path verbatim with no URL encoding. A
     * null code makes String.replace throw a NullPointerException, which the last catch turns into
     * the generic message.
     */
    private ResgateLivroResponse resgatarLivro(String codigoQrCode) {
        try {
            ResgateLivroResponse resgateLivroResponse =
                    new AppCuritibaClient<ResgateLivroResponse>(true).doPost(("/api/v4/livro/resgatar/" +
                                    "{usuarioId}/{qrCode}")
                                    .replace("{usuarioId}", String.valueOf(AppCuritiba.usuario.id))
                                    .replace("{qrCode}", codigoQrCode),
                            null,
                            ResgateLivroResponse.class
                    );
            result = resgateLivroResponse;
            return resgateLivroResponse;
        } catch (BaseClientException e) {
            result = e.getMessage();
        } catch (Exception e) {
            result = "Não foi possível listar os dados.";
        }
        return null;

    }
}
