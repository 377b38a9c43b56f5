// Settings of the site. The billing server is the stand-in deployed beside the site (stubs/bgbilling-server);
// -Dmy.bgbilling.url, -Dmy.bgbilling.user and -Dmy.bgbilling.password override these.
bgbilling {
    url = 'http://127.0.0.1:8080/bgbilling/executer'
    user = 'mybgbilling'
    password = 'mybgbilling-secret'
}

// The captcha is asked after three failed logins with one contract title.
authentication {
    captchaLoginErrorCount = 3
}

// The header shows the customer's name (parameter 1), else the contract's comment.
content.kernel.customerTitle = { contract, params -> params?.get(1)?.value ?: contract.comment }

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
