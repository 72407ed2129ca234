/*
 * Russian-language text for a Java ResourceBundle: callers look up a message by its string key,
 * and ListResourceBundle answers those lookups from the pairs that getContents returns. The keys
 * cover two key-generation flows, document signing and signature checking, a store-path and
 * password form, folder creation, and the matching error and confirmation messages. The class
 * keeps no state of its own beyond one static table that every instance shares.
 */
package rca;

import java.util.ListResourceBundle;

/**
 * Extending ListResourceBundle means a lookup that misses here falls through to a parent bundle if
 * one is set. getString throws MissingResourceException when no bundle in that chain has the key.
 */
class PhrasesRu extends ListResourceBundle {
  /**
   * Returns the shared static array itself rather than a copy, so a caller that writes into the
   * returned rows changes the text seen through every instance of this bundle.
   */
  public Object[][] getContents() {
    return contents;
  }

  /**
   * Each row is a {key, value} pair, and keys are compared case-sensitively, so "Error" and
   * "error" are two separate entries. A few values stay in English, such as those for the three
   * applet keys. Multi-line messages are split across numbered keys, like auth_start_1 to
   * auth_start_3 or storepath_hint_1 to storepath_hint_4, so adding a line means adding a key with
   * the next number. The password hint lines and the two length errors both state the 6 and 16
   * character limits, so a change to one limit must be made in all of those strings.
   */
  static final Object[][] contents = {
    {"enrollment_applet", "Keys Generation"},
      {"simple_enrollment_applet", "Simple Keys Generation"},
    {"authentication_applet", "Authentication"},
    {"Error", "Ошибка"},
    {"choose_storepath", "Укажите место хранения секретного ключа"},
    {"storepath", "Путь к хранилищу:"},
    {"password", "Пароль:"},
    {"confirm_password", "Подтверждение пароля:"},
    {"start_button", "Начать"},
    {"accept_button", "Подписать"},
    {"decline_button", "Отказаться"},
    {"ok_button", "OK"},
    {"retry_button", "Повторить"},
    {"cancel_button", "Отмена"},
    {"operat_document", "Документ по операции:"},
    {"error_read_public_key", "Ошибка чтения банковского ключа!"},
    {"error_read_public_key2", "Ошибка чтения секретного ключа (возможно неверный пароль)!"},
    {"document_is_invalid", "Подлинность документа не установлена!"},
    {"error_verify_document", "Ошибка при проверке подлинности документа!"},
    {"error_decoding_document", "Ошибка отображения документа (при перекодировке)!"},
    {"signature_verified", "Банковская подпись документа подлинная"},
    {"submitting_document", "Отправка подписанного документа"},
    {"saving_documents", "Сохранение подписанных документов"},
    {"signing_in_progress", "Идет подпись документа..."},
    {"document_accepted_ok", "Документ подписан, сохранен и отправлен"},
    {"error_submiting_document", "Ошибка отправки документа на сервер!"},
    {"error_storing_document", "Ошибка сохранения документа на диске!"},
    {"error_signing_document", "Ошибка подписи документа!"},
    {"message", "Сообщение"},
    {"error", "Ошибка"},
    {"signing_declined", "Вы отказались от подписи документа."},
    {"error_redirecting", "Ошибка переадресации на страницу"},
    {"error_invalid_storepath", "Неверно задан путь к хранилищу!"},
    {"error_specify_password", "Введите пароль для доступа к секретному ключу!"},
    {"auth_start_1", "Сейчас будет произведена проверка"},
    {"auth_start_2", "подписи банковского документа."},
    {"auth_start_3", "Для продолжения, нажмите кнопку \"Начать\"."},
    {"enroll_start_1", "Сейчас будет начата процедура генерации ключей."},
    {"enroll_start_2", "Для этого, нажмите кнопку \"Начать\"."},
    {"enroll_start_3", "Затем, в открывшемся окне, произведите"},
    {"enroll_start_4", "несколько случайных движений мышью."},
    {"collecting_data", "идет сбор данных..."},
    {"collecting_data_add_info", "Для сбора данных двигайте мышью в окне"},
    {"generating_in_progress", "Идет генерация ключей..."},
    {"storepath_hint_1", "Укажите путь к каталогу, где будут храниться:"},
    {"storepath_hint_2", "- сгенерированный секретный ключ,"},
    {"storepath_hint_3", "- открытый ключ банка,"},
    {"storepath_hint_4", "- копии подписанных документов."},
    {"password_hint_1", "Задайте пароль для доступа к секретному ключу:"},
    {"password_hint_2", "- пароль должен иметь длину от 6 до 16 символов;"},
    {"password_hint_3", "- допускаются латинские буквы и цифры;"},
    {"password_hint_4", "- также учитывается регистр букв."},
    {"simple_storepath_hint_1", "Укажите путь к каталогу, где будут храниться:"},
    {"simple_storepath_hint_2", "- сгенерированные открытый и закрытый ключи,"},
    {"simple_storepath_hint_3", "- секретная 20-тибайтная последовательность."},
    {"successfully_generated", "Генерация успешно завершена"},
    {"ready_button", "Готово"},
    {"error_storing_secret", "Ошибка сохранения секретного ключа!"},
    {"error_storing_public", "Ошибка сохранения открытого ключа банка!"},
    {"error_submitting_public", "Ошибка отправки открытого ключа в банк!"},
    {"error_specify_storepath", "Укажите путь к хранилищу!"},
    {"error_unequal_passwords", "Пароли не совпадают"},
    {"error_tooshort_password", "Пароль имеет длину менее 6 символов!"},
    {"error_toolong_password", "Пароль имеет длину более 16 символов!"},
    {"simple_store_base64", "Сохранить также в формате Base64"},
    {"files", "файлов(а)"},
    {"verify_sign", "Проверка подписей"},
    {"check_result", "Результаты проверки"},
    {"exit_button", "Выход"},
    {"again_button", "Назад"},
    {"document_path", "Путь к документу"},
    {"choose_file", "Выберите файл"},
    {"error_document_path", "Ошибка в пути к документу. Пожалуйста, исправте ее."},
    {"error_store_path", "Ошибка в пути к хранилищу ключей. Пожалуйста, исправте ее."},
    {"error_password", "Некорректный пароль."},
    {"bank_signature_correct", "Подпись банка верна."},
    {"bank_signature_not_correct", "Подпись банка НЕ ВЕРНА!"},
    {"client_signature_correct", "Подпись клиента верна."},
    {"client_signature_not_correct", "Подпись клиента НЕ ВЕРНА!"},
    {"new_folder_title", "Создание папки"},
    {"new_folder_main_text", "Введите имя папки и нажмите \u041e\u041a"},
    {"folder_exist", "Ошибка: Такая папка уже существует."},
    {"folder_could_not_be_created", "Ошибка: Папка не может быть создана"},
    {"error_badchar_passwords", "Недопустимый символ в пароле"},
    {"error_cannot_write_to_directory", "Ошибка: нельзя записать в выбранную папку"},
    {"error_empty_password", "Введите пароль"},
    {"error_empty_confirm", "Необходим ввести подтверждение пароля"},
    {"please_wait", "Пожалуйста подождите"}
  };
}
