// Settings of the site. The billing server is the stand-in deployed beside the site (stubs/bgbilling-server);
// -Dmy.bgbilling.url, -Dmy.bgbilling.user and -Dmy.bgbilling.password override these.
bgbilling {
    url = 'http://127.0.0.1:8080/bgbilling/executer'
    user = 'mybgbilling'
    password = 'mybgbilling-secret'
}

// The captcha is asked after three failed logins with one contract title. The login page offers the modes in
// this order (titles are keys of the msg bundle); the first is the default. The kernel modes search the contract
// parameter parameterId, the Inet modes the services of module moduleId.
authentication {
    captchaLoginErrorCount = 3
    modes = [
        authenticationMode { title = 'login.mode.contract'; mode = 'contract' },
        authenticationMode { title = 'login.mode.textParam'; mode = 'textParam'; module = 'kernel'; parameterId = 6 },
        // the phone's digits; the username closure turns a leading 8 into 7
        authenticationMode { title = 'login.mode.phoneParam'; mode = 'phoneParam'; module = 'kernel'; parameterId = 4 },
        // companies (contract 1002) may not log in by e-mail
        authenticationMode { title = 'login.mode.emailParam'; mode = 'emailParam'; module = 'kernel'; parameterId = 3
            filter = { contract -> contract.title != '1002' } },
        authenticationMode { title = 'login.mode.inetLogin'; mode = 'login'; module = 'inet'; moduleId = 1 },
        // the contract of a live Inet session from the visitor's address
        authenticationMode { title = 'login.mode.ip'; mode = 'ip'; module = 'inet'; moduleId = 1 },
    ]
}

// The header shows the customer's name (parameter 1), else the contract's comment.
content.kernel.customerTitle = { contract, params -> params?.get(1)?.value ?: contract.comment }

// The contract's flag parameter that says it accepted the terms; until it is set, every page asks to accept them.
content.kernel.confirmParamId = 5

// Mail (licences, bill requests): the SMTP server. For runs and tests on this machine it is the GreenMail server
// that the integration tests start on this port.
mail {
    smtp {
        host = '127.0.0.1'
        port = 3025
    }
    from = 'mybgbilling@isp.example'
}

// Licences: the contract parameter (e-mail) the licence file is mailed to (0 turns mailing off), and where bill
// requests for orders go.
license {
    mail.parameterId = 3
    bills.mailTo = 'sales@isp.example'
}
// Module id to the additional actions that add the module to the contract (offered on its activation page).
context.activateModuleActions.put(1, [3])
