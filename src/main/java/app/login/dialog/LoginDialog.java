/*
 * A login dialog holds five stacked sections (method select, account login, guest, registration,
 * bind), and exactly one is visible at a time. onCreate inflates the layout, finds its views by
 * resource name through getIdentifier, sends every button click to the single onClick, and starts
 * in the select section. onClick matches the clicked view id and then does one of four things:
 * calls switchMode, starts a login through AccountLogin, opens the saved-account popup, or
 * validates and submits a registration. The guest section creates and stores credentials in the
 * default_info preferences on first use. The nested AccountPopup fills the login inputs from
 * accounts read from AccountDb.
 */
package app.login.dialog;

import app.pay.cache.AccountDb;
import app.pay.handlers.AccountLogin;
import app.pay.handlers.DeviceInfo;
import app.pay.handlers.ResourceHelper;
import app.pay.handlers.SdkConfig;

import sdk.facade.SdkMain;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListPopupWindow;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Extends FullWidthDialog for its width and dismiss behaviour. It is also the click listener for
 * all the buttons it wires, so every click arrives in onClick.
 */
public class LoginDialog extends FullWidthDialog implements View.OnClickListener {

    /**
     * Its context is what the getIdentifier lookups in onCreate and onClick resolve resource names
     * against.
     */
    public ResourceHelper resHelper;

    // ─── ИНТЕРФЕЙС СОБЫТИЙ ───────────────────────────────────────────────────────
    // Слушатель, передаваемый создателем диалога
    public interface LoginListener {
    }

    // ─── РЕЖИМЫ ОТОБРАЖЕНИЯ ──────────────────────────────────────────────────────
    // Режимы отображения диалога; определяют, какой раздел показывать и с какими полями работать
    public enum Mode {SELECT, ACCOUNT, GUEST, REGIST, BIND}

    // ─── СЕКЦИИ UI ────────────────────────────────────────────────────────────────
    // Представления секций диалога
    public View selectSection;    // Выбор метода входа
    public View accountSection;   // Вход по аккаунту
    public View guestSection;     // Гостевой вход
    public View registerSection;  // Регистрация нового аккаунта
    public View bindSection;      // Привязка аккаунта

    // ─── ПОЛЯ ВВОДА (входы) ───────────────────────────────────────────────────────
    public EditText loginAccountInput;     // Логин: поле ввода аккаунта
    public EditText loginPasswordInput;    // Логин: поле ввода пароля
    public EditText guestAccountInput;     // Гость: поле ввода аккаунта
    public EditText guestPasswordInput;    // Гость: поле ввода пароля
    public EditText registAccountInput;    // Регистрация: поле ввода аккаунта
    public EditText registPasswordInput;   // Регистрация: поле ввода пароля
    public EditText registConfirmInput;    // Регистрация: повторный пароль

    // ─── ВСПОМОГАТЕЛЬНЫЕ КОМПОНЕНТЫ ───────────────────────────────────────────────
    public Mode mode = Mode.SELECT;        // Текущий режим отображения диалога
    /**
     * The debug dialog opens on the fifth tap, when this reaches 0. It also opens on every later
     * tap, because the value keeps going negative, the test is <= 0, and nothing resets it.
     */
    public int remainingTaps = 5;          // Счётчик секретных тапов для tap-unlock
    /**
     * Created at the end of onCreate, so it is null until the dialog has been created.
     */
    public AccountLogin loginManager;      // Менеджер для выполнения аутентификации
    /**
     * Built once in onCreate, so it lists only the accounts that were stored at that moment.
     */
    public AccountPopup accountPopup;      // Выпадающее окно для выбора сохранённых аккаунтов
    /**
     * account and password are cleared on every switchMode call and refilled from the visible
     * section's inputs when a login button is pressed.
     */
    public String account;                 // Логин для регистрации/входа
    public String password;                // Пароль для регистрации/входа
    /**
     * Set only in REGIST mode when a login button is pressed; switchMode does not clear it.
     */
    public String confirmPassword;         // Подтверждение пароля при регистрации

    public Context activityContext;
    public LoginListener listener;

    /**
     * The style id must be resolved before super can run, hence the temporary ResourceHelper
     * separate from resHelper. setCancelable(false) also stops the back key from closing the
     * dialog, on top of the outside-touch rule from FullWidthDialog.
     */
    public LoginDialog(Context context, LoginListener listener) {
        super(context, new ResourceHelper(context).getStyleId("quarivex_style_dialog"));
        resHelper = new ResourceHelper(context);
        setCancelable(false);
        this.activityContext = context;
        this.listener = listener;
    }

    // Переключение режима отображения секции по идентификатору Mode
    public final void switchMode(Mode newMode) {
        // Hiding all five sections first means exactly one is visible once the switch below has
        // run for any Mode value. The views are found in onCreate, so calling this earlier throws
        // NullPointerException.
        selectSection.setVisibility(View.GONE);
        accountSection.setVisibility(View.GONE);
        guestSection.setVisibility(View.GONE);
        registerSection.setVisibility(View.GONE);
        bindSection.setVisibility(View.GONE);
        // Credentials cached under the previous mode are dropped on every switch; confirmPassword
        // is left as it was.
        password = "";
        account="";
        mode = newMode;

        switch (mode) {
            case SELECT:
                selectSection.setVisibility(View.VISIBLE);
                break;
            case ACCOUNT:
                accountSection.setVisibility(View.VISIBLE);
                break;
            case GUEST:
                guestSection.setVisibility(View.VISIBLE);
                // Guest credentials are kept in default_info under guestusername and
                // guestpassword, so later visits to this section show the same pair without
                // generating a new one.
                String guestAccount = activityContext.getSharedPreferences("default_info", Context.MODE_PRIVATE).getString("guestusername", "");
                String guestPassword = activityContext.getSharedPreferences("default_info", Context.MODE_PRIVATE).getString("guestpassword", "");
                // Гостевой аккаунт ещё не создан: генерируем логин и пароль из 6 разных цифр и регистрируем его
                if (TextUtils.isEmpty(guestAccount) || TextUtils.isEmpty(guestPassword)) {
                    // The device id is set in SdkConfig before registerUser is called, the same
                    // order used for normal registration in onClick.
                    SdkConfig.deviceId = DeviceInfo.getUniqueId(activityContext);
                    guestAccount = SdkMain.generateRandomString(8);
                    guestPassword = "";
                    SecureRandom random = new SecureRandom();
                    // A drawn digit that is already in the password is thrown away, so the result
                    // has 6 distinct digits in the order they were first drawn. For example, draws
                    // 4, 4, 9, 0, 9, 2, 7, 1 give "490271". The loop always ends because 10 digits
                    // are available for 6 places.
                    while (guestPassword.length() < 6) {
                        String digit = String.valueOf(random.nextInt(10));
                        if (guestPassword.indexOf(digit) == -1) {
                            guestPassword += digit;
                        }
                    }
                    // The pair is saved before the registration request is made, so it stays
                    // stored whatever that request returns, and the next visit skips generation.
                    SharedPreferences.Editor editor = activityContext.getSharedPreferences("default_info", Context.MODE_PRIVATE).edit();
                    editor.putString("guestusername", guestAccount);
                    editor.putString("guestpassword", guestPassword);
                    // apply writes to disk in the background, while reads from the same
                    // preferences see the new values at once.
                    editor.apply();
                    // Registration happens only on this first-use path; GuestLoginCallback is
                    // created with showMessage true.
                    SdkMain.registerUser(guestAccount, guestPassword, new GuestLoginCallback(this, activityContext, true));
                }
                // Both paths end here, so the section shows either the stored pair or the newly
                // generated one.
                guestAccountInput.setText(guestAccount);
                guestPasswordInput.setText(guestPassword);
                break;
            case REGIST:
                registerSection.setVisibility(View.VISIBLE);
                break;
            case BIND:
                bindSection.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    // Обработка кликов по кнопкам диалога
    @Override
    public void onClick(View v) {
        // Each candidate id is resolved from its resource name on every click and compared in
        // order. The first match handles the click and returns.
        int id = v.getId();
        if (id == resHelper.context.getResources().getIdentifier("quarivex_hide_bt", "id", resHelper.context.getPackageName())) {
            remainingTaps = remainingTaps - 1;
            if (remainingTaps <= 0) {
                // The two signature values sit in an EditText, so the text can be selected. The
                // dialog closes through DismissClickListener or by cancelling.
                EditText dbg = new EditText(activityContext);
                dbg.setText("FB: " + "\n" + SdkMain.getAppSignatureHash(activityContext) + "\nGG : " + "\n" + SdkMain.getSignatureFingerprint(activityContext));
                new AlertDialog.Builder(activityContext)
                        .setTitle("gg和Fb密钥")
                        .setView(dbg)
                        .setPositiveButton("确定", new DismissClickListener(this))
                        .setCancelable(true)
                        .show();
            }
            return;
        } else if (id == resHelper.context.getResources().getIdentifier("quarivex_select_fb_ll", "id", resHelper.context.getPackageName())) {
            // Login types 2 and 3 are passed to AccountLogin with an empty account and password;
            // AccountLogin interprets the numbers.
            loginManager.performLogin(2, "", "");
            return;
        } else if (id == resHelper.context.getResources().getIdentifier("quarivex_select_gg_ll", "id", resHelper.context.getPackageName())) {
            loginManager.performLogin(3, "","");
            return;
        } else if (id == resHelper.context.getResources().getIdentifier("quarivex_select_guest_ll", "id", resHelper.context.getPackageName())) {
            // Entering GUEST may generate and register a guest account; see switchMode.
            switchMode(Mode.GUEST);
            return;
        } else if (id == resHelper.context.getResources().getIdentifier("quarivex_select_account_ll", "id", resHelper.context.getPackageName())
                || id == resHelper.context.getResources().getIdentifier("quarivex_regist_back_btn", "id", resHelper.context.getPackageName())
                || id == resHelper.context.getResources().getIdentifier("quarivex_bind_back_btn", "id", resHelper.context.getPackageName())) {
            // The account select item and the back buttons of the registration and bind sections
            // all lead to the account login section.
            switchMode(Mode.ACCOUNT);
            return;
        } else if (id == resHelper.context.getResources().getIdentifier("quarivex_guest_back_btn", "id", resHelper.context.getPackageName())
                || id == resHelper.context.getResources().getIdentifier("quarivex_login_back_btn", "id", resHelper.context.getPackageName())) {
            // The back buttons of the guest and account login sections return to the method select
            // section.
            switchMode(Mode.SELECT);
            return;
        } else if (id == resHelper.context.getResources().getIdentifier("quarivex_guest_help_btn", "id", resHelper.context.getPackageName())
                || id == resHelper.context.getResources().getIdentifier("quarivex_regist_help_btn", "id", resHelper.context.getPackageName())
                || id == resHelper.context.getResources().getIdentifier("quarivex_login_help_btn", "id", resHelper.context.getPackageName())) {
            return;
        } else if (id == resHelper.context.getResources().getIdentifier("quarivex_select_protocol_tv", "id", resHelper.context.getPackageName())) {
            return;
        } else if (id == resHelper.context.getResources().getIdentifier("quarivex_login_select_iv", "id", resHelper.context.getPackageName())) {
            accountPopup.show();
            return;
        } else if (id == resHelper.context.getResources().getIdentifier("quarivex_login_login_btn", "id", resHelper.context.getPackageName())
                || id == resHelper.context.getResources().getIdentifier("quarivex_guest_login_btn", "id", resHelper.context.getPackageName())) {
            // Credentials are read from the inputs of the section that matches the current mode.
            // In SELECT or BIND no case matches, so account and password stay as switchMode left
            // them: empty strings.
            switch (mode) {
                case ACCOUNT:
                    account = loginAccountInput.getText().toString();
                    password = loginPasswordInput.getText().toString();
                    break;
                case GUEST:
                    account = guestAccountInput.getText().toString();
                    password = guestPasswordInput.getText().toString();
                    break;
                case REGIST:
                    account = registAccountInput.getText().toString();
                    password = registPasswordInput.getText().toString();
                    confirmPassword = registConfirmInput.getText().toString();
                    break;
            }
            // Type 1 is sent for every mode, including GUEST, so guest sign-in takes the same path
            // as account login, using the guest pair.
            loginManager.performLogin(1, account,password);

            return;
        } else if (id == resHelper.context.getResources().getIdentifier("quarivex_login_bind_btn", "id", resHelper.context.getPackageName())) {
            switchMode(Mode.BIND);
            return;
        } else if (id == resHelper.context.getResources().getIdentifier("quarivex_login_register_btn", "id", resHelper.context.getPackageName())) {
            switchMode(Mode.REGIST);
            return;
        } else if (id == resHelper.context.getResources().getIdentifier("quarivex_regist_sure_btn", "id", resHelper.context.getPackageName())) {
            // The handler supplies the context and ResourceHelper for the toasts below and is
            // passed on to RegisterCallback.
            RegisterHandler registerHandler = new RegisterHandler(activityContext,loginManager);
            String acc = registAccountInput.getText().toString();
            String pwd = registPasswordInput.getText().toString();
            String confirm = registConfirmInput.getText().toString();
            Pattern accountPattern = Pattern.compile("[a-z|A-Z|0-9|@|.]{6,20}$");
            Matcher matched = accountPattern.matcher(acc);
            if (!matched.matches()) {
                // The toast text is looked up by string resource name through the handler's
                // ResourceHelper, and the click ends without a request.
                SdkMain.showToast(registerHandler.context, registerHandler.context.getResources().getString(registerHandler.resHelper.context.getResources().getIdentifier("register_account_failed", "string", registerHandler.resHelper.context.getPackageName())));
                return;
            }
            // The password must be 6 to 20 ASCII letters or digits: "abc123" passes, while "abc12"
            // and "abc 123" fail.
            Pattern passwordPattern = Pattern.compile("[a-zA-Z0-9]{6,20}");
            matched = passwordPattern.matcher(pwd);
            if (!matched.matches()) {
                SdkMain.showToast(registerHandler.context, registerHandler.context.getResources().getString(registerHandler.resHelper.context.getResources().getIdentifier("register_password_failed", "string", registerHandler.resHelper.context.getPackageName())));
                return;
            } else if (!pwd.equals(confirm)) {
                SdkMain.showToast(registerHandler.context, registerHandler.context.getResources().getString(registerHandler.resHelper.context.getResources().getIdentifier("register_password_failed", "string", registerHandler.resHelper.context.getPackageName())));
                return;
            }
            // The device id is refreshed in SdkConfig just before registerUser. pwd is also given
            // to RegisterCallback.
            SdkConfig.deviceId = DeviceInfo.getUniqueId(registerHandler.context);
            SdkMain.registerUser(acc, pwd, new RegisterCallback(registerHandler, registerHandler.context, true, pwd));
            return;
        }
    }

    /**
     * Order matters here. The layout is set before any findViewById; the sections are found before
     * switchMode(SELECT); loginAccountInput exists before AccountPopup uses it as the anchor.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(resHelper.context.getResources().getIdentifier("quarivex_dg_login_base", "layout", resHelper.context.getPackageName()));
        applyLayout();

        selectSection = findViewById(resHelper.context.getResources().getIdentifier("quarivex_include_select_ic", "id", resHelper.context.getPackageName()));
        accountSection = findViewById(resHelper.context.getResources().getIdentifier("quarivex_include_account_ic", "id", resHelper.context.getPackageName()));
        guestSection = findViewById(resHelper.context.getResources().getIdentifier("quarivex_include_guest_ic", "id", resHelper.context.getPackageName()));
        registerSection = findViewById(resHelper.context.getResources().getIdentifier("quarivex_include_regist_ic", "id", resHelper.context.getPackageName()));
        bindSection = findViewById(resHelper.context.getResources().getIdentifier("quarivex_include_bind_ic", "id", resHelper.context.getPackageName()));

        // Select вход
        findViewById(resHelper.context.getResources().getIdentifier("quarivex_hide_bt", "id", resHelper.context.getPackageName())).setOnClickListener(this);
        findViewById(resHelper.context.getResources().getIdentifier("quarivex_select_fb_ll", "id", resHelper.context.getPackageName())).setOnClickListener(this);
        findViewById(resHelper.context.getResources().getIdentifier("quarivex_select_gg_ll", "id", resHelper.context.getPackageName())).setOnClickListener(this);
        findViewById(resHelper.context.getResources().getIdentifier("quarivex_select_guest_ll", "id", resHelper.context.getPackageName())).setOnClickListener(this);
        findViewById(resHelper.context.getResources().getIdentifier("quarivex_select_account_ll", "id", resHelper.context.getPackageName())).setOnClickListener(this);
        findViewById(resHelper.context.getResources().getIdentifier("quarivex_select_protocol_tv", "id", resHelper.context.getPackageName())).setOnClickListener(this);
        // Account вход
        findViewById(resHelper.context.getResources().getIdentifier("quarivex_login_select_iv", "id", resHelper.context.getPackageName())).setOnClickListener(this);
        findViewById(resHelper.context.getResources().getIdentifier("quarivex_login_login_btn", "id", resHelper.context.getPackageName())).setOnClickListener(this);
        findViewById(resHelper.context.getResources().getIdentifier("quarivex_login_back_btn", "id", resHelper.context.getPackageName())).setOnClickListener(this);
        findViewById(resHelper.context.getResources().getIdentifier("quarivex_login_register_btn", "id", resHelper.context.getPackageName())).setOnClickListener(this);

        loginAccountInput = findViewById(resHelper.context.getResources().getIdentifier("quarivex_login_account_et", "id", resHelper.context.getPackageName()));
        loginPasswordInput = findViewById(resHelper.context.getResources().getIdentifier("quarivex_login_password_et", "id", resHelper.context.getPackageName()));
        // Guest вход
        findViewById(resHelper.context.getResources().getIdentifier("quarivex_guest_login_btn", "id", resHelper.context.getPackageName())).setOnClickListener(this);
        findViewById(resHelper.context.getResources().getIdentifier("quarivex_guest_back_btn", "id", resHelper.context.getPackageName())).setOnClickListener(this);

        guestAccountInput = findViewById(resHelper.context.getResources().getIdentifier("quarivex_guest_account_et", "id", resHelper.context.getPackageName()));
        guestPasswordInput = findViewById(resHelper.context.getResources().getIdentifier("quarivex_guest_password_et", "id", resHelper.context.getPackageName()));
        // Account Регистрация
        findViewById(resHelper.context.getResources().getIdentifier("quarivex_regist_sure_btn", "id", resHelper.context.getPackageName())).setOnClickListener(this);
        findViewById(resHelper.context.getResources().getIdentifier("quarivex_regist_back_btn", "id", resHelper.context.getPackageName())).setOnClickListener(this);

        registAccountInput = findViewById(resHelper.context.getResources().getIdentifier("quarivex_regist_account_et", "id", resHelper.context.getPackageName()));
        registPasswordInput = findViewById(resHelper.context.getResources().getIdentifier("quarivex_regist_password_et", "id", resHelper.context.getPackageName()));
        registConfirmInput = findViewById(resHelper.context.getResources().getIdentifier("quarivex_regist_confirm_password_et", "id", resHelper.context.getPackageName()));

        // Starting in SELECT also clears account and password.
        switchMode(Mode.SELECT);

        // The popup reads AccountDb here, so its list is fixed from this point on. PopupCallback
        // gives the popup a way back to this dialog's inputs.
        accountPopup = new AccountPopup(activityContext, loginAccountInput, new PopupCallback(this));
        // Dialog.show runs onCreate before the show listener fires, so the login inputs already
        // exist when the prefill runs.
        setOnShowListener(new PrefillOnShowListener(this));
        // Created last. Clicks that use loginManager can only arrive once the dialog is on screen,
        // after this line has run.
        loginManager = new AccountLogin(activityContext, new ManagerCallback(this));
    }

    // Вложенный класс — выпадающее окно со списком заранее сохранённых аккаунтов
    public static class AccountPopup extends ListPopupWindow {

        /**
         * Has no methods. The item click handler below casts it to PopupCallback to reach the
         * owning dialog.
         */
        public interface PopupListener {
        }

        /**
         * Filled once in the constructor and backs the adapter, so a list position maps directly
         * to a key of the accounts map.
         */
        public List<String> accountNames = new ArrayList<String>();

        public AccountPopup(Context context, View anchor, final PopupListener listener) {
            super(context);
            // Maps an account name to its stored password. It is final so the item click handler
            // can look up the password later.
            final Map<String, String> accounts = new AccountDb(context).queryAccounts();
            // Добавляем имена аккаунтов в обратном порядке
            ArrayList<Map.Entry<String, String>> entryList = new ArrayList<>(accounts.entrySet());
            // listIterator(size) starts after the last entry, and stepping back with previous()
            // adds names in the reverse of the map's iteration order. For example, entries a, b, c
            // give the list c, b, a.
            ListIterator<Map.Entry<String, String>> iterator = entryList.listIterator(accounts.size());
            while (iterator.hasPrevious()) {
                accountNames.add(iterator.previous().getKey());
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, accountNames);
            setAdapter(adapter);
            setAnchorView(anchor);
            // Modal, so the popup takes focus and input while it is open.
            setModal(true);
            setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
            setBackgroundDrawable(context.getResources().getDrawable(new ResourceHelper(context).getDrawableId("quarivex_bg_shape")));
            setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Подставляем выбранный аккаунт и его сохранённый пароль в поля входа
                    String name = accountNames.get(position);
                    // The password comes from the same map the names were read from.
                    String savedPassword = accounts.get(name);
                    PopupCallback callback = (PopupCallback) listener;
                    callback.owner.loginAccountInput.setText(name);
                    callback.owner.loginPasswordInput.setText(savedPassword);
                    AccountPopup.this.dismiss();
                }
            });
        }

    }

}
